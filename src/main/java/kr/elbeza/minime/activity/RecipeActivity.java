/*
 * Runs the cooking screen: four tabs (recipes, dishes, ingredients, skills) share one ListView,
 * and each list is fetched from the server by RecipeThread or FoodThread, the first three in
 * pages. For recipes, dishes and ingredients the received items go to the native layer, which
 * downloads their assets before any rows are built. The native layer reports back through
 * onRequestUiAction, where ON_DOWNLOAD_COMPLETE either renders the current tab's pending page or,
 * when isRecipeInfo is set, opens the detail dialog that a cell tap prepared. Dialog buttons
 * arrive in handlePopupButtons, which starts further requests, opens pickers, or returns a food
 * action intent to the caller and finishes. The now_loading and now_showingdialog flags gate
 * nearly all user input, and each tab's sort order is kept in preferences.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.CookListAdapter;
import kr.elbeza.minime.activity.adapter.IngredientListAdapter;
import kr.elbeza.minime.activity.adapter.RecipeListAdapter;
import kr.elbeza.minime.activity.adapter.SkillListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.NotificationVariableDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.common.StomachVo;
import kr.elbeza.minime.service.food.FoodM.DishList;
import kr.elbeza.minime.service.food.FoodM.DishPublicList;
import kr.elbeza.minime.service.food.FoodM.IngredientInfo;
import kr.elbeza.minime.service.food.FoodM.IngredientList;
import kr.elbeza.minime.service.food.FoodM.IngredientPublicList;
import kr.elbeza.minime.service.food.FoodThread;
import kr.elbeza.minime.service.recipe.RecipeM.ConditionList;
import kr.elbeza.minime.service.recipe.RecipeM.Food;
import kr.elbeza.minime.service.recipe.RecipeM.RecipeInfo;
import kr.elbeza.minime.service.recipe.RecipeM.RecipeList;
import kr.elbeza.minime.service.recipe.RecipeM.RecipePublicList;
import kr.elbeza.minime.service.recipe.RecipeM.SkillConditionList;
import kr.elbeza.minime.service.recipe.RecipeM.SkillList;
import kr.elbeza.minime.service.recipe.RecipeM.SkillPublicList;
import kr.elbeza.minime.service.recipe.RecipeThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.FlurryManager.TYPE;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 * The four adapters are static, so one set is shared by every instance of this screen until
 * onDestroy nulls them. The list builders treat a null adapter as the signal to start a list
 * afresh instead of appending a page to it.
 */
public class RecipeActivity extends AbstractActivity {
	private static String TAG = RecipeActivity.class.getSimpleName();

	/**
	 * Page sizes. A fresh load (rowno 0) asks for twice the unit, so the first recipe request is
	 * for 40 rows and the first dish or ingredient request for 80. Each later page asks for the
	 * unit alone.
	 */
	public static final int RECIPE_LIST_UNITNUM = 20;
	public static final int INGREDIENT_LIST_UNITNUM = 40;
	public static final int DISH_LIST_UNITNUM = 40;

	/**
	 * Tab ids are also the switch labels in onCreate and the before/now arguments of changeTabImg.
	 */
	public static final int TAB_RECIPE = 0;
	public static final int TAB_COOK = 1;
	public static final int TAB_INGREDIENT = 2;
	public static final int TAB_SKILL = 3;

	public static final double CATEGORY_THUMB_SIZE_RATE = 0.15;

	public static final double THUMB_SIZE_RATE = 0.23;
	public static final double THUMB_XtoY_RATE = 0.88;

	public static final double ICON_MARGIN_TOP_RATE = 0.02;
	/**
	 * Fraction of the screen width used for iconsize in onCreate; a 720 px wide screen gives 720 ×
	 * 0.23 = 165.6, stored as 165.
	 */
	public static final double ICON_SIZE_RATE = 0.23;
	/**
	 * Font sizes in this class are given for a 640 px wide screen and multiplied by this rate,
	 * which is 1/640. For example, size 26 on a 720 px screen gives 720 × 0.0015625 × 26 = 29.25,
	 * truncated to 29 px.
	 */
	public static final double FONT_RATE = 0.0015625;
	public static final double ITEMNUM_HEIGHT_RATE = 0.047;

	/**
	 * Shared image cache handed to each list adapter built in this class.
	 */
	private ImageCacheManager iconImageManager;
	int iconsize;

	// recipe list data
	private RecipePublicList recipes = null;
	/**
	 * The newest page received from the server waits here until a list builder merges it into
	 * recipes. recipes accumulates every page, and its rowno is what getNewRecipeListJson sends to
	 * ask for the next page.
	 */
	private RecipePublicList newrecipes = null;

	// food list data
	private DishPublicList dishes = null;
	/**
	 * Same pairing for dishes: the latest page here, the merged list in dishes.
	 */
	private DishPublicList newdishes = null;

	// ingredient list data
	private IngredientPublicList ingredients = null;
	/**
	 * Same pairing for ingredients: the latest page here, the merged list in ingredients.
	 */
	private IngredientPublicList newingredients = null;

	/**
	 * Static adapters; see the class comment for why a null value matters.
	 */
	static RecipeListAdapter recipeAdapter;
	static CookListAdapter cookAdapter;
	static IngredientListAdapter ingredientAdapter;
	static SkillListAdapter skillAdapter;

	/**
	 * Read from the ba_from_room extra. When it is false, starting to cook first asks whether to
	 * go home; when it is true, the cook request is returned to the caller directly.
	 */
	boolean isFromMyRoom;
	/**
	 * Passed on to the dish info dialog as ba_disable_eat; it is false when the extra is absent.
	 */
	boolean disableEat;

	/**
	 * The whole skill list. Skills are not paged, so each load replaces this list.
	 */
	private SkillPublicList skills;

	/**
	 * The recipe whose dialog is open or being prepared. getshowRecipeInfoDialog sets it and
	 * attaches the fetched info or conditions to it before a dialog reads it.
	 */
	private RecipeList selectingRecipe = null;
	private SkillList selectingSkill = null;
	/**
	 * Set by a dish cell tap. The full-stomach confirmation (37774) and
	 * ON_FOOD_INFO_ADAPT_COMPLETE both read it.
	 */
	private DishList selectingDish = null;
	private IngredientList selectingIngredient = null;
	/**
	 * Caches RecipeInfo by recipeid, so reopening a recipe skips the /rpc/recipe/info request
	 * unless forceDownload is set.
	 */
	private SparseArray<RecipeInfo> recipeInfoHash;

	/**
	 * Sort choice per tab, counted from 1: recipes take 1 to 7, dishes and ingredients 1 or 2.
	 * Each starts at 1, is overwritten from preferences in onCreate when a saved value exists, and
	 * is saved again when the user picks another order.
	 */
	private int recipe_order = 1;
	private int cook_order = 1;
	private int ingredient_order = 1;

	/**
	 * Set when a detail request has started a native download. The next download completion then
	 * opens the detail dialog instead of rendering a list, and the flag is cleared again.
	 */
	private boolean isRecipeInfo = false;
	/**
	 * Set after a recipe or skill master request. It stops the quest recipe dialog from reopening
	 * when the recipe list is rebuilt afterwards.
	 */
	private boolean isNoAnimation = false;

	/**
	 * The current tab. Tab handlers update it only after changeTabImg, because that method takes
	 * the old value as its before argument.
	 */
	private int selectingTab = TAB_RECIPE;
	/**
	 * Index into recipes.datas of the tapped recipe. -1 means none yet, and -2 means the dialog
	 * came from the quest extra (fromQuestData); onActivityResult uses this to reopen the right
	 * recipe.
	 */
	private int selecting_recipe_rowid = -1;

	/**
	 * True while a request or the overlay is active. Every input handler returns early while it is
	 * set.
	 */
	boolean now_loading = false;
	/**
	 * True while a detail or confirmation dialog is up. It is cleared by handlePopupButtons and
	 * dialogClosed.
	 */
	boolean now_showingdialog = false;

	/**
	 * Set on the first list-load failure. Later list failures do not stack another error dialog,
	 * and the first dialog's button closes the screen through DID_NOTIFICATION_RECIPE_LIST_ERROR.
	 */
	boolean server_error_flg = false;

	/**
	 * The recipe parsed from the ba_from_quest_object extra. It is reopened after request 37675
	 * returns when no list row is selected.
	 */
	private RecipeList fromQuestData = null;

	// list cell tags have the form "<name>-<index>"
	public View.OnClickListener recipeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored while a load runs or a dialog is up, so one tap cannot start a
			// second request.
			if (now_loading || now_showingdialog) {
				return;
			}
			// The overlay stays on until showRecipeInfoDialog, showFoodDialog or an error path
			// turns it off.
			toggleLoadingFilter(true);
			// A tag ending in -12 gives index 12 into recipes.datas. The bounds check below
			// ignores any index outside the loaded rows.
			int index = Integer.valueOf(((String) v.getTag()).split("-")[1]);
			if (index >= 0 && index < recipes.datas.size()) {
				// Remembered so that onActivityResult can reopen this same row with fresh data.
				selecting_recipe_rowid = index;
				getshowRecipeInfoDialog(recipes.datas.get(index), false);
			}
		}
	};

	public View.OnClickListener cookOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (now_loading || now_showingdialog) {
				return;
			}
			String tag = (String) v.getTag();
			// A cell without a tag is ignored before the overlay is turned on.
			if (tag == null) {
				return;
			}
			toggleLoadingFilter(true);
			int index = Integer.valueOf(tag.split("-")[1]);
			// Dishes need no extra request. The tapped DishList goes straight to the dialog
			// together with the eat switch, and the overlay is turned off again at once.
			if (index >= 0 && index < dishes.datas.size()) {
				selectingDish = dishes.datas.get(index);
				Bundle param = new Bundle();
				param.putInt("userdata", AbstractCommonDialog.DID_FOOD_INFO);
				param.putBoolean("ba_disable_eat", disableEat);
				param.putSerializable("userdata2", selectingDish);
				if (!isFinishing()) {
					showDialog(AbstractCommonDialog.DID_FOOD_INFO, param);
				}
				toggleLoadingFilter(false);
			}
		}
	};

	public View.OnClickListener ingredientOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (now_loading || now_showingdialog) {
				return;
			}
			String tag = (String) v.getTag();
			if (tag == null) {
				return;
			}
			toggleLoadingFilter(true);
			int index = Integer.valueOf(tag.split("-")[1]);
			// Ingredient details are fetched first. Both outcomes of that request turn the overlay
			// off in getshowIngredientInfoDialog.
			if (index >= 0 && index < ingredients.datas.size()) {
				IngredientList ingredient = ingredients.datas.get(index);
				getshowIngredientInfoDialog(ingredient);
			}
		}
	};

	public View.OnClickListener skillOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (now_loading || now_showingdialog) {
				return;
			}
			// Skill taps do not raise the loading overlay, unlike the other three cell types.
			int index = Integer.valueOf(((String) v.getTag()).split("-")[1]);
			if (index >= 0 && index < skills.datas.size()) {
				SkillList skill = skills.datas.get(index);
				Bundle param = new Bundle();
				// A mastered skill opens the cleared-info dialog from local data. Any other skill
				// first fetches its conditions.
				if (skill.ismaster) {
					now_showingdialog = true;
					param.putInt("userdata", AbstractCommonDialog.DID_SKILL_CLEARED_INFO);
					param.putSerializable("userdata2", skill);
					if (!isFinishing()) {
						showDialog(AbstractCommonDialog.DID_SKILL_CLEARED_INFO, param);
					}
				} else {
					getshowSkillInfoDialog(skill, true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure to lock the orientation is swallowed, so the screen still opens.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}

		setContentView(R.layout.scr_act_recipelist);

		iconImageManager = ImageCacheManager.getInstance();

		// Icon edge in pixels, for example 165 on a 720 px wide screen.
		iconsize = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * ICON_SIZE_RATE);

		// Also called in onResume, so the registration is renewed each time the screen returns to
		// the front.
		registerLayerActionListener();

		// The launching intent must carry extras. Any tab value other than cook, ingredient or
		// skill, including a missing one read as 0, selects the recipe tab.
		int selected_tab = getIntent().getExtras().getInt("ba_recipe_tab");
		if (selected_tab == TAB_COOK || selected_tab == TAB_INGREDIENT || selected_tab == TAB_SKILL) {
			selectingTab = getIntent().getExtras().getInt("ba_recipe_tab");
		} else {
			selectingTab = TAB_RECIPE;
		}

		isFromMyRoom = getIntent().getExtras().getBoolean("ba_from_room");
		disableEat = getIntent().getExtras().getBoolean("ba_disable_eat", false);

		recipeInfoHash = new SparseArray<RecipeInfo>();

		// Sizes the fixed header, status bar and tab bar before any list is shown.
		fitLayout();

		/*** saved order ***/
		if (ResourcesUtil.isContainPreference("pk_recipe_order_recipe")) {
			recipe_order = ResourcesUtil.loadIntPreference("pk_recipe_order_recipe");
		}
		if (ResourcesUtil.isContainPreference("pk_recipe_order_food")) {
			cook_order = ResourcesUtil.loadIntPreference("pk_recipe_order_food");
		}
		if (ResourcesUtil.isContainPreference("pk_recipe_order_ingredient")) {
			ingredient_order = ResourcesUtil.loadIntPreference("pk_recipe_order_ingredient");
		}

		setTitleBar(selectingTab);
		// The recipe tab is passed as before, so it is drawn inactive first. When the start tab is
		// the recipe tab, the second half highlights it again.
		changeTabImg(TAB_RECIPE, selectingTab);

		// The overlay stays on until the first list is built or its load fails.
		toggleLoadingFilter(true);

		DebugManager.printLog("---------- selectingTab = " + selectingTab + " ------------");

		// Only the starting tab is fetched now; the other tabs load when they are first selected.
		switch (selectingTab) {
		case TAB_RECIPE:
			setRecipeListJson(0);
			break;
		case TAB_COOK:
			setCookListJson(0);
			break;
		case TAB_INGREDIENT:
			setIngredientListJson(0);
			break;
		case TAB_SKILL:
			setSkillListJson();
			break;
		default:
			setRecipeListJson(0);
			break;

		}
	}

	@Override
	public void onBackPressed() {
		if (now_loading || now_showingdialog) {
			return;
		}

		// The native menu signal is sent before the popup check, so it also goes out when back
		// only closes the sort popup.
		JNIInterface.set(ALI_SET_ID.SET_SHOW_MENU.value(), "");

		FrameLayout selection_parent = (FrameLayout) findViewById(R.id.i_lay_pop_filter);

		int filter_visivility = selection_parent.getVisibility();

		// An open sort popup is closed first; a second back press then leaves the screen.
		if (filter_visivility == View.VISIBLE) {
			selection_parent.setVisibility(View.GONE);
		} else {
			finishRecipeActivity();
		}
	}

	public void onClickClose(View v) {
		// Unlike back, close does not look at the popup and leaves directly, subject to the gate
		// in finishRecipeActivity.
		JNIInterface.set(ALI_SET_ID.SET_SHOW_MENU.value(), "");
		finishRecipeActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerLayerActionListener();
	}

	@Override
	protected void onDestroy() {
		// Clears the cache, detaches the list and nulls the static adapters and data, so a later
		// instance of this screen builds its lists from scratch.
		recipeInfoHash = null;
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		_list.setAdapter(null);
		recipeAdapter = null;
		cookAdapter = null;
		ingredientAdapter = null;
		skillAdapter = null;
		recipes = null;
		ingredients = null;
		skills = null;

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop; the two calls must stay paired.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void finishRecipeActivity() {
		// Finishing is refused while loading or while a dialog flag is set. Code that finishes
		// from a dialog button relies on handlePopupButtons having cleared now_showingdialog
		// first.
		if (now_loading || now_showingdialog) {
			return;
		}

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "close", "", "", -1);
		onClose(null);
	}

	private void changeTabImg(int before, int now) {

		// Turns the overlay on. Whatever loader or re-display the caller runs next is what turns
		// it off.
		toggleLoadingFilter(true);

		int before_tab_btn = 0;
		int before_tab_img = 0;
		int before_tab_imgres = 0;
		// The before tab gets its plain icon (the _1_ drawables) and loses its highlight
		// background. Each branch also logs a tab-touch event.
		switch (before) {
		case TAB_RECIPE: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "recipe", "", "", -1);
			before_tab_btn = R.id.i_btn_recipe_tab_recipe;
			before_tab_img = R.id.i_img_recipe_tab_recipe;
			before_tab_imgres = R.drawable.cook_icon1_1_2x;
			break;
		}
		case TAB_COOK: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "food", "", "", -1);
			before_tab_btn = R.id.i_btn_recipe_tab_cooking;
			before_tab_img = R.id.i_img_recipe_tab_cooking;
			before_tab_imgres = R.drawable.cook_icon4_1_2x;
			break;
		}
		case TAB_INGREDIENT: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "ingredient", "", "", -1);
			before_tab_btn = R.id.i_btn_recipe_tab_food;
			before_tab_img = R.id.i_img_recipe_tab_food;
			before_tab_imgres = R.drawable.cook_icon3_1_2x;
			break;
		}
		case TAB_SKILL: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "skill", "", "", -1);
			before_tab_btn = R.id.i_btn_recipe_tab_skill;
			before_tab_img = R.id.i_img_recipe_tab_skill;
			before_tab_imgres = R.drawable.cook_icon2_1_2x;
			break;
		}
		}

		FrameLayout before_tab_btn_view = (FrameLayout) findViewById(before_tab_btn);
		before_tab_btn_view.setBackgroundDrawable(null);
		ImageView before_tab_img_view = (ImageView) before_tab_btn_view.findViewById(before_tab_img);
		if (before_tab_img_view != null) {
			before_tab_img_view.setImageResource(before_tab_imgres);
		}

		int now_tab_btn = 0;
		int now_tab_img = 0;
		int now_tab_imgres = 0;
		// The now tab gets its highlighted icon (the _2_ drawables) and the highlight background.
		switch (now) {
		case TAB_RECIPE: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "recipe", "", "", -1);
			now_tab_btn = R.id.i_btn_recipe_tab_recipe;
			now_tab_img = R.id.i_img_recipe_tab_recipe;
			now_tab_imgres = R.drawable.cook_icon1_2_2x;
			break;
		}
		case TAB_COOK: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "food", "", "", -1);
			now_tab_btn = R.id.i_btn_recipe_tab_cooking;
			now_tab_img = R.id.i_img_recipe_tab_cooking;
			now_tab_imgres = R.drawable.cook_icon4_2_2x;
			break;
		}
		case TAB_INGREDIENT: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "ingredient", "", "", -1);
			now_tab_btn = R.id.i_btn_recipe_tab_food;
			now_tab_img = R.id.i_img_recipe_tab_food;
			now_tab_imgres = R.drawable.cook_icon3_2_2x;
			break;
		}
		case TAB_SKILL: {
			FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "skill", "", "", -1);
			now_tab_btn = R.id.i_btn_recipe_tab_skill;
			now_tab_img = R.id.i_img_recipe_tab_skill;
			now_tab_imgres = R.drawable.cook_icon2_2_2x;
			break;
		}
		}

		FrameLayout now_tab_btn_view = (FrameLayout) findViewById(now_tab_btn);
		now_tab_btn_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_recipe_tab_recipe_img_x));

		ImageView now_tab_img_view = (ImageView) now_tab_btn_view.findViewById(now_tab_img);
		if (now_tab_img_view != null) {
			now_tab_img_view.setImageResource(now_tab_imgres);
		}

		// Relabels the order button for the new tab, or hides it on the skill tab.
		setOrderButtonText(now);
	}

	public void onRecipe(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}
		// changeTabImg must see the old selectingTab, so the field is updated only after that
		// call.
		if (selectingTab != TAB_RECIPE) {
			changeTabImg(selectingTab, TAB_RECIPE);
			selectingTab = TAB_RECIPE;
			setTitleBar(selectingTab);
			// Reuses the loaded list when one exists; otherwise fetches the list from row 0.
			changeToRecipeTab();
		}
	}

	public void onCooking(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}
		if (selectingTab != TAB_COOK) {
			changeTabImg(selectingTab, TAB_COOK);
			selectingTab = TAB_COOK;
			setTitleBar(selectingTab);
			changeToCookTab();
		}
	}

	public void onIngredient(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}
		if (selectingTab != TAB_INGREDIENT) {
			changeTabImg(selectingTab, TAB_INGREDIENT);
			selectingTab = TAB_INGREDIENT;
			setTitleBar(selectingTab);
			changeToIngredientTab();
		}
	}

	public void onSkill(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}
		if (selectingTab != TAB_SKILL) {
			changeTabImg(selectingTab, TAB_SKILL);
			selectingTab = TAB_SKILL;
			setTitleBar(selectingTab);
			changeToSkillTab();
		}
	}

	public void onOrder(View v) {

		if (now_loading || now_showingdialog) {
			return;
		}

		FrameLayout selection_parent = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		int filter_visivility = selection_parent.getVisibility();

		// The order button toggles the popup, so a second press closes it.
		if (filter_visivility == View.VISIBLE) {
			selection_parent.setVisibility(View.GONE);
		} else {

			FrameLayout parent = (FrameLayout) findViewById(R.id.i_lay_order);
			// The option list is rebuilt on each open, so the highlighted entry matches the saved
			// order every time.
			parent.removeAllViews();

			LayoutInflater Inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View option_list = Inflater.inflate(R.layout.bgi_recipe_order, null);

			// The bubble background pieces are sized for the screen before the background is
			// added.
			option_list = fitLayoutOptionList(option_list);

			parent.addView(option_list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

			LinearLayout layout = new LinearLayout(RecipeActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			int listNum = 0;
			ToggleButton selectToggle = null;
			// listNum counts the entries and later sets the background height. makeOrderText tags
			// each entry <prefix>-<order number>, which is how the saved order is found below.
			switch (selectingTab) {
			case TAB_RECIPE:
				listNum = 7;
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_1), 1, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_2), 2, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_3), 3, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_4), 4, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_5), 5, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_6), 6, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_list_order_7), 7, selectingTab));

				// Highlights the toggle of the saved recipe order; for example, recipe_order 3
				// finds tag_recipe_list_order-3.
				selectToggle = (ToggleButton) layout.findViewWithTag("tag_recipe_list_order-" + recipe_order);
				selectToggle.setSelected(true);

				break;
			case TAB_COOK:
				listNum = 2;
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_cook_list_order_1), 1, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_cook_list_order_2), 2, selectingTab));

				selectToggle = (ToggleButton) layout.findViewWithTag("tag_recipe_cook_list_order-" + cook_order);
				selectToggle.setSelected(true);

				break;
			case TAB_INGREDIENT:
				listNum = 2;
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_ingredient_list_order_1), 1, selectingTab));
				layout.addView(makeOrderText(getResources().getString(R.string.l_recipe_ingredient_list_order_2), 2, selectingTab));

				selectToggle = (ToggleButton) layout.findViewWithTag("tag_recipe_ingredient_list_order-" + ingredient_order);
				selectToggle.setSelected(true);

				break;
			// The skill list has no sort options, so the popup body stays empty.
			case TAB_SKILL:

				break;
			default:
				break;
			}

			parent.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

			// The params read back are the ones addView just attached, so setting margins on them
			// moves the list inside the bubble.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
			int screen_width = PC_Variables.getDisplayMetrics(null).screenWidth;
			double scale = screen_width / (float) 640;

			// Side and bottom margins are 4% of the width and the top margin is 7%; a 720 px
			// screen gives 28 px and 50 px.
			int param_margin_x = (int) (screen_width * 0.040);
			int param_margin_top = (int) (screen_width * 0.070);
			layoutParams.setMargins(param_margin_x, param_margin_top, param_margin_x, param_margin_x);

			selection_parent.setVisibility(View.VISIBLE);

			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) option_list.getLayoutParams();
			// The background grows 60 units per entry over a 70-unit base, scaled from 640 px.
			// With seven recipe entries on a 720 px screen: 1.125 × (70 + 420) = 551.25, giving
			// 551 px. With two entries: 1.125 × 190 = 213.75, giving 213 px.
			double add_height = (70.0 + ((60.0) * (double) listNum));
			frameParams.height = (int) (scale * add_height);

			option_list.setLayoutParams(frameParams);

		}
	}

	/**
	 * Builds one sort option as a ToggleButton sized to the screen and tagged <prefix>-<id> for
	 * its tab. The tag is how onOrder finds the saved choice and how the touch listener learns
	 * which list and which order the option stands for.
	 */
	private ToggleButton makeOrderText(String txt, int id, int type) {

		int screen_width = PC_Variables.getDisplayMetrics(null).screenWidth;

		ToggleButton tvt = new ToggleButton(this);

		// 26 units at the 640 px baseline; a 720 px screen gives 29 px.
		tvt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((screen_width * FONT_RATE) * 26));
		tvt.setTypeface(null, Typeface.BOLD);
		int listitempadding = (int) (screen_width * 0.02);
		tvt.setPadding(listitempadding, listitempadding, listitempadding, listitempadding);
		tvt.setText(txt);
		tvt.setTextColor(getResources().getColorStateList(R.color.btn_recipe_order_text_selecter_x));
		tvt.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_recipe_order_list_x));

		tvt.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT, 51));
		tvt.setGravity(Gravity.LEFT);

		// The skill tab sets no tag; onOrder adds no options for that tab.
		switch (type) {
		case TAB_RECIPE:
			tvt.setTag("tag_recipe_list_order-" + id);
			break;
		case TAB_COOK:
			tvt.setTag("tag_recipe_cook_list_order-" + id);
			break;
		case TAB_INGREDIENT:
			tvt.setTag("tag_recipe_ingredient_list_order-" + id);
			break;
		case TAB_SKILL:

			break;
		default:
			break;
		}

		// touch down highlights the touched order, touch up applies it
		tvt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press on a different order only moves the highlight, and releasing it commits
				// the choice. Example: with recipe_order 1, pressing option 3 highlights it;
				// releasing sets recipe_order to 3, saves it, relabels the button and reloads from
				// row 0 with listtype P, order desc. Releasing on the current order only closes
				// the popup.
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_DOWN:
					String tag = (String) v.getTag();
					String[] tags = tag.split("-");

					String listName = tags[0];
					int id = Integer.valueOf(tags[1]);

					if (listName.equals("tag_recipe_list_order")) {
						if (recipe_order != id) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								ChangeRecipeOrder(TAB_RECIPE, id);
							} else {
								recipe_order = id;

								hideOrderFilter();
								setOrderButtonText(TAB_RECIPE);
								ResourcesUtil.saveIntPreference("pk_recipe_order_recipe", recipe_order);
								setRecipeListJson(0L);
							}
						} else {
							if (event.getAction() == MotionEvent.ACTION_UP)
								hideOrderFilter();
						}
					} else if (listName.equals("tag_recipe_cook_list_order")) {
						if (cook_order != id) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								ChangeRecipeOrder(TAB_COOK, id);
							} else {
								cook_order = id;

								hideOrderFilter();
								setOrderButtonText(TAB_COOK);
								ResourcesUtil.saveIntPreference("pk_recipe_order_food", cook_order);
								setCookListJson(0L);
							}

						} else {
							if (event.getAction() == MotionEvent.ACTION_UP)
								hideOrderFilter();
						}
					} else if (listName.equals("tag_recipe_ingredient_list_order")) {
						if (ingredient_order != id) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								ChangeRecipeOrder(TAB_INGREDIENT, id);
							} else {
								ingredient_order = id;

								hideOrderFilter();
								setOrderButtonText(TAB_INGREDIENT);
								ResourcesUtil.saveIntPreference("pk_recipe_order_ingredient", ingredient_order);
								setIngredientListJson(0L);
							}
						} else {
							if (event.getAction() == MotionEvent.ACTION_UP)
								hideOrderFilter();
						}

					}
				// The DOWN/UP block falls through to this break; other actions, such as MOVE,
				// change nothing.
				default:
					break;
				}

				// Returning false leaves the event to the ToggleButton's own handling as well.
				return false;
			}
		});

		return tvt;
	}

	/**
	 * Selects the toggle numbered id among the tab's options and clears all the others. The counts
	 * 7, 2 and 2 must match the entries onOrder creates, because each number from 1 to listNum is
	 * looked up by tag.
	 */
	private void ChangeRecipeOrder(int type, int id) {
		FrameLayout parent = (FrameLayout) findViewById(R.id.i_lay_order);
		ToggleButton selectToggle = null;
		String tagStr = "";
		int listNum = 0;
		switch (type) {
		case TAB_RECIPE:
			tagStr = "tag_recipe_list_order-";
			listNum = 7;
			break;
		case TAB_COOK:
			tagStr = "tag_recipe_cook_list_order-";
			listNum = 2;
			break;
		case TAB_INGREDIENT:
			tagStr = "tag_recipe_ingredient_list_order-";
			listNum = 2;
			break;
		case TAB_SKILL:

			break;
		default:
			break;
		}

		for (int i = 1; i <= listNum; i++) {
			selectToggle = (ToggleButton) parent.findViewWithTag(tagStr + i);
			if (i == id) {
				selectToggle.setSelected(true);
			} else {
				selectToggle.setSelected(false);
			}

		}
	}

	private void hideOrderFilter() {
		FrameLayout selection_parent = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		selection_parent.setVisibility(View.GONE);
	}

	/**
	 * Tapping the popup backdrop closes it, unless a load or a dialog is in progress.
	 */
	public void onClickOrderFilter(View v) {
		if (now_loading || now_showingdialog) {
			return;
		}
		FrameLayout selection_parent = (FrameLayout) findViewById(R.id.i_lay_pop_filter);
		selection_parent.setVisibility(View.GONE);
	}

	/**
	 * The flag and the overlay change together here. The loaders also set now_loading directly, so
	 * a next-page load blocks taps without showing the overlay.
	 */
	private void toggleLoadingFilter(boolean is_show) {
		now_loading = is_show;
		showLoading(is_show, "");
	}

	private void showRecipeList() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		// Nothing received and nothing loaded, so the list is emptied.
		if (recipes == null && newrecipes == null) {
			_list.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			boolean firstloading = false;
			// A null adapter marks a fresh load, because a successful row-0 reply nulled it.
			// Earlier pages are then dropped, the new page becomes the whole list, and the adapter
			// is built with that page.
			if (recipeAdapter == null) {
				firstloading = true;
				_list.setAdapter(null);
				recipes = null;
				recipeAdapter = new RecipeListAdapter(this, iconImageManager, newrecipes, this);
			}

			// startCount is the index that the new page's first row gets in the merged list.
			int startCount = 0;
			if (recipes == null) {
				recipes = newrecipes;
			} else {
				startCount = recipes.datas.size();
				recipes.addData(newrecipes);
			}

			int unitnum = 0;
			int rownum_max = 4;
			List<Integer> istArr = new ArrayList<Integer>();

			// Groups row indices four to a list row. Ten recipes on a first load give [0,1,2,3],
			// [4,5,6,7] and [8,9,-1,-1]. A next page of 5 after those 10 starts at 10 and gives
			// [10,11,12,13] and [14,-1,-1,-1].
			for (int i = 0; i < newrecipes.datas.size(); i++) {
				if (unitnum == 0 && i > 0) {
					istArr = new ArrayList<Integer>();
				}

				int startCount_i = startCount++;

				istArr.add(startCount_i);
				unitnum++;

				if (unitnum >= rownum_max) {
					recipeAdapter.add(istArr);
					unitnum = 0;
				}

			}
			// The last partial row is padded with -1 up to four cells.
			if (unitnum > 0) {
				while (unitnum < rownum_max) {
					istArr.add(-1);
					unitnum++;
				}
				recipeAdapter.add(istArr);
			}

			if (firstloading) {
				_list.setAdapter(recipeAdapter);
				_list.setScrollingCacheEnabled(false);

				// ba_from_quest_object holds a RecipeList as JSON. Its info dialog opens on the
				// first build, and isNoAnimation stops the reload after a master request from
				// opening it again.
				String fromQuestObject = getIntent().getExtras().getString("ba_from_quest_object");
				if (fromQuestObject != null && !isNoAnimation) {

					fromQuestData = (RecipeList) PocketColonyDirector.getInstance().getObjectFromJson(fromQuestObject, RecipeList.class);
					selecting_recipe_rowid = -2;
					getshowRecipeInfoDialog(fromQuestData, false);
				}
			} else {
				// On a later page the new data is also appended to the adapter and the pending
				// page is cleared. On a first build the adapter already received that page in its
				// constructor.
				recipeAdapter.addData(newrecipes);
				recipeAdapter.notifyDataSetChanged();
				newrecipes = null;
			}

			// The cook point and recipe count bar is shown on the recipe tab.
			FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
			_recipe_info_bar.setVisibility(View.VISIBLE);

			toggleLoadingFilter(false);
		}
	}

	/**
	 * Redisplays an already loaded tab by reattaching the kept adapter, with no request.
	 */
	private void showRecipeListAgain() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		_list.setAdapter(null);
		_list.setAdapter(recipeAdapter);
		recipeAdapter.notifyDataSetChanged();
		FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
		_recipe_info_bar.setVisibility(View.VISIBLE);

		toggleLoadingFilter(false);
	}

	/**
	 * Same paging and four-per-row grouping as showRecipeList, applied to dishes. The cook point
	 * bar is hidden on this tab.
	 */
	private void showCookList() {

		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		if (dishes == null && newdishes == null) {
			_list.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			boolean firstloading = false;
			if (cookAdapter == null) {
				firstloading = true;

				_list.setAdapter(null);
				dishes = null;
				cookAdapter = new CookListAdapter(this, iconImageManager, newdishes, this);
			}

			int startCount = 0;
			if (dishes == null) {
				dishes = newdishes;
			} else {
				startCount = dishes.datas.size();
				dishes.addData(newdishes);
			}

			int unitnum = 0;
			int rownum_max = 4;
			List<Integer> istArr = new ArrayList<Integer>();

			for (int i = 0; i < newdishes.datas.size(); i++) {
				if (unitnum == 0 && i > 0) {
					istArr = new ArrayList<Integer>();
				}

				int startCount_i = startCount++;

				istArr.add(startCount_i);
				unitnum++;

				if (unitnum >= rownum_max) {
					cookAdapter.add(istArr);
					unitnum = 0;
				}

			}
			if (unitnum > 0) {
				while (unitnum < rownum_max) {
					istArr.add(-1);
					unitnum++;
				}
				cookAdapter.add(istArr);
			}

			if (firstloading) {
				_list.setAdapter(cookAdapter);
				_list.setScrollingCacheEnabled(false);
			} else {
				cookAdapter.addData(newdishes);
				cookAdapter.notifyDataSetChanged();
				newdishes = null;
			}

			FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
			_recipe_info_bar.setVisibility(View.GONE);

			toggleLoadingFilter(false);
		}
	}

	private void showCookListAgain() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		_list.setAdapter(null);
		_list.setAdapter(cookAdapter);
		cookAdapter.notifyDataSetChanged();
		FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
		_recipe_info_bar.setVisibility(View.GONE);

		toggleLoadingFilter(false);
	}

	/**
	 * Same paging and four-per-row grouping as showRecipeList, applied to ingredients. The cook
	 * point bar is hidden on this tab.
	 */
	private void showIngredientList() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		if (ingredients == null && newingredients == null) {
			_list.setAdapter(null);
			toggleLoadingFilter(false);
		} else {

			boolean firstloading = false;
			if (ingredientAdapter == null) {
				firstloading = true;

				_list.setAdapter(null);
				ingredients = null;
				ingredientAdapter = new IngredientListAdapter(this, iconImageManager, newingredients, this);
			}

			int startCount = 0;
			if (ingredients == null) {
				ingredients = newingredients;
			} else {
				startCount = ingredients.datas.size();
				ingredients.addData(newingredients);
			}

			int unitnum = 0;
			int rownum_max = 4;
			List<Integer> istArr = new ArrayList<Integer>();

			for (int i = 0; i < newingredients.datas.size(); i++) {
				if (unitnum == 0 && i > 0) {
					istArr = new ArrayList<Integer>();
				}

				int startCount_i = startCount++;

				istArr.add(startCount_i);
				unitnum++;

				if (unitnum >= rownum_max) {
					ingredientAdapter.add(istArr);
					unitnum = 0;
				}

			}
			if (unitnum > 0) {
				while (unitnum < rownum_max) {
					istArr.add(-1);
					unitnum++;
				}
				ingredientAdapter.add(istArr);
			}

			if (firstloading) {
				_list.setAdapter(ingredientAdapter);
				_list.setScrollingCacheEnabled(false);
			} else {
				ingredientAdapter.addData(newingredients);
				ingredientAdapter.notifyDataSetChanged();
				newingredients = null;
			}

			FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
			_recipe_info_bar.setVisibility(View.GONE);

			toggleLoadingFilter(false);
		}
	}

	private void showIngredientListAgain() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		_list.setAdapter(null);
		_list.setAdapter(ingredientAdapter);
		ingredientAdapter.notifyDataSetChanged();
		FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
		_recipe_info_bar.setVisibility(View.GONE);

		toggleLoadingFilter(false);
	}

	/**
	 * Skills arrive whole, so a new adapter is built each time and the row indices are list
	 * positions. Six skills become [0,1,2,3] and [4,5,-1,-1]. The order button is hidden because
	 * skills have no sort.
	 */
	private void showSkillList() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		if (skills == null) {
			_list.setAdapter(null);
			toggleLoadingFilter(false);
		} else {
			Button _order = (Button) RecipeActivity.this.findViewById(R.id.i_btn_recipe_order);
			_order.setVisibility(View.GONE);

			skillAdapter = new SkillListAdapter(this, iconImageManager, skills, this);

			int unitnum = 0;
			int rownum_max = 4;
			List<Integer> istArr = new ArrayList<Integer>();

			for (int i = 0; i < skills.datas.size(); i++) {
				if (unitnum == 0 && i > 0) {
					istArr = new ArrayList<Integer>();
				}

				int startCount_i = i;

				istArr.add(startCount_i);
				unitnum++;

				if (unitnum >= rownum_max) {
					skillAdapter.add(istArr);
					unitnum = 0;
				}
			}
			if (unitnum > 0) {
				while (unitnum < rownum_max) {
					istArr.add(-1);
					unitnum++;
				}
				skillAdapter.add(istArr);
			}

			_list.setAdapter(skillAdapter);
			_list.setScrollingCacheEnabled(false);

			FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
			_recipe_info_bar.setVisibility(View.VISIBLE);

			toggleLoadingFilter(false);
		}
	}

	private void showSkillListAgain() {
		ListView _list = (ListView) RecipeActivity.this.findViewById(R.id.i_lst_recipe_main);
		_list.setAdapter(null);
		_list.setAdapter(skillAdapter);
		skillAdapter.notifyDataSetChanged();
		FrameLayout _recipe_info_bar = (FrameLayout) RecipeActivity.this.findViewById(R.id.i_lay_recipe_user_status);
		_recipe_info_bar.setVisibility(View.VISIBLE);

		toggleLoadingFilter(false);
	}

	/**
	 * Fetches from row 0 when either the data or its adapter is missing; otherwise redisplays
	 * without a request.
	 */
	private void changeToRecipeTab() {
		if (recipes == null || recipeAdapter == null) {
			setRecipeListJson(0);
		} else {
			showRecipeListAgain();
		}
	}

	/**
	 * Requests the page after the last one received, using the row number the server returned in
	 * recipes. recipes must already be loaded.
	 */
	public void getNewRecipeListJson() {
		long rowno = recipes.rowno;
		setRecipeListJson(rowno);
	}

	private void setRecipeListJson(long rowno) {
		int rowcnt;
		// rowno 0 means a fresh list: the overlay goes on and a double page is requested. Any
		// other value continues after that row with a single page.
		if (rowno == 0) {
			toggleLoadingFilter(true);
			rowcnt = RECIPE_LIST_UNITNUM * 2;
		} else {
			rowcnt = RECIPE_LIST_UNITNUM;
		}

		// Set even for a next page, where no overlay is shown, so taps stay blocked until the page
		// is rendered.
		now_loading = true;

		String listtype;
		String order;

		// Maps the saved order number to the server's listtype and order parameters; for example,
		// 3 sends P with desc. An unknown value falls back to the same pair as 1.
		switch (recipe_order) {
		case 1:
			listtype = "O";
			order = "asc";
			break;
		case 2:
			listtype = "O";
			order = "desc";
			break;
		case 3:
			listtype = "P";
			order = "desc";
			break;
		case 4:
			listtype = "P";
			order = "asc";
			break;
		case 5:
			listtype = "D";
			order = "desc";
			break;
		case 6:
			listtype = "C";
			order = "asc";
			break;
		case 7:
			listtype = "T";
			order = "desc";
			break;
		default:
			listtype = "O";
			order = "asc";
			break;
		}

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "recipe", listtype, order, -1);

		RecipeThread th = new RecipeThread("/rpc/recipe/list");
		th.addParam("listtype", listtype);
		th.addParam("order", order);
		th.addParam("rowcnt", rowcnt);
		th.addParam("rowno", rowno);
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				// The listener may run off the UI thread, so all view and field updates are posted
				// to it.
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && obj != null) {
							newrecipes = (RecipePublicList) obj;

							// A successful fresh load nulls the adapter, so showRecipeList
							// replaces the old rows instead of appending to them.
							if (rowno == 0) {
								recipeAdapter = null;
							}

							// The asset name joins item number and type; itemno 305 with itemtype
							// 2 gives "305_2".
							for (RecipeList row : newrecipes.datas) {
								row.fname = row.itemno + "_" + row.itemtype;
							}

							// The list is not shown yet. The native layer downloads the items'
							// assets, and its ON_DOWNLOAD_COMPLETE callback calls showRecipeList.
							JNIInterface.nDownloadRecipe(ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue(newrecipes.datas, "items"));

							TextView cookpoint = (TextView) RecipeActivity.this.findViewById(R.id.i_txt_recipe_cookpnt);
							// The cook point and recipe count in the status bar come from each
							// recipe page.
							cookpoint.setText(getResources().getString(R.string.f_recipe_my_cookpoint, newrecipes.cookpnt));
							TextView myrecipe = (TextView) RecipeActivity.this.findViewById(R.id.i_txt_recipe_myrecipe_num);
							myrecipe.setText(getResources().getString(R.string.f_recipe_my_recipe, newrecipes.recipecnt));

						} else {
							// On failure the overlay is cleared, and the error dialog appears only
							// for the first list failure.
							toggleLoadingFilter(false);

							if (!server_error_flg) {
								server_error_flg = true;
								Bundle param = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								param.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
								}
							}
						}

					}
				});
			}

		});
		th.start();
	}

	private void changeToCookTab() {
		if (dishes == null || cookAdapter == null) {
			setCookListJson(0);
		} else {
			showCookListAgain();
		}
	}

	public void getNewCookListJson() {
		long rowno = dishes.rowno;
		setCookListJson(rowno);
	}

	private void setCookListJson(long rowno) {
		int rowcnt;
		if (rowno == 0) {
			toggleLoadingFilter(true);
			rowcnt = DISH_LIST_UNITNUM * 2;
		} else {
			rowcnt = DISH_LIST_UNITNUM;
		}

		now_loading = true;

		String ordertype;
		// The dish order maps 1 to P and 2 to N, with P for anything else. The direction is desc
		// in every case.
		switch (cook_order) {
		case 1:
			ordertype = "P";
			break;
		case 2:
			ordertype = "N";
			break;
		default:
			ordertype = "P";
		}

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "food", ordertype, "desc", -1);

		FoodThread th = new FoodThread("/rpc/food/dish/list");
		th.addParam("ordertype", ordertype);
		th.addParam("order", "desc");
		th.addParam("rowcnt", rowcnt);
		th.addParam("rowno", rowno);
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && obj != null) {
							newdishes = (DishPublicList) obj;

							if (rowno == 0) {
								cookAdapter = null;
							}

							for (DishList row : newdishes.datas) {
								row.fname = row.itemno + "_" + row.itemtype;
							}

							for (int i = 0; i < newdishes.datas.size(); i++) {
								Log.d(TAG, " newdishes ::: " + newdishes.datas.get(i).fname);
							}

							// As with recipes, the dish list is rendered only after the native
							// download completes.
							JNIInterface.nDownloadRecipe(ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue(newdishes.datas, "items"));

						} else {
							// Only the first list failure shows a dialog, and the overlay is
							// cleared within that branch.
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle param = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								param.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
								}

								toggleLoadingFilter(false);
							}
						}

					}
				});
			}

		});
		th.start();
	}

	private void changeToIngredientTab() {
		if (ingredients == null || ingredientAdapter == null) {
			setIngredientListJson(0);
		} else {
			showIngredientListAgain();
		}
	}

	public void getNewIngredientListJson() {
		long rowno = ingredients.rowno;
		setIngredientListJson(rowno);
	}

	private void setIngredientListJson(long rowno) {
		int rowcnt;
		if (rowno == 0) {
			toggleLoadingFilter(true);
			rowcnt = INGREDIENT_LIST_UNITNUM * 2;
		} else {
			rowcnt = INGREDIENT_LIST_UNITNUM;
		}

		now_loading = true;

		String ordertype;

		// The ingredient order maps 1 to T and 2 to N, with T for anything else. The direction is
		// desc.
		switch (ingredient_order) {
		case 1:
			ordertype = "T";
			break;
		case 2:
			ordertype = "N";
			break;
		default:
			ordertype = "T";
		}

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_MAIN_TOUCH, "ingredient", ordertype, "desc", -1);

		FoodThread th = new FoodThread("/rpc/food/ingredient/list");
		th.addParam("ordertype", ordertype);
		th.addParam("order", "desc");
		th.addParam("rowcnt", rowcnt);
		th.addParam("rowno", rowno);
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && obj != null) {

							newingredients = (IngredientPublicList) obj;

							if (rowno == 0) {
								ingredientAdapter = null;
							}

							for (IngredientList row : newingredients.datas) {
								row.fname = row.itemno + "_" + row.itemtype;
							}

							// Ingredients use the native layer's ingredient download, and the list
							// is rendered when it completes.
							JNIInterface.nDownloadIngre(ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue(newingredients.datas, "items"));
						} else {
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle param = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								param.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
								}

								toggleLoadingFilter(false);
							}
						}

					}
				});
			}

		});
		th.start();
	}

	private void changeToSkillTab() {
		if (skills == null || skillAdapter == null) {
			setSkillListJson();
		} else {
			showSkillListAgain();
		}
	}

	/**
	 * Skills are fetched whole, with no paging and no native download, and rendered straight from
	 * the reply.
	 */
	private void setSkillListJson() {
		toggleLoadingFilter(true);

		RecipeThread th = new RecipeThread("/rpc/recipe/skill/list");
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && obj != null) {
							skills = (SkillPublicList) obj;

							for (SkillList row : skills.datas) {
								// The skill asset name is the skill id plus "_skill"; skillid 12
								// gives "12_skill".
								row.fname = row.skillid + "_skill";
							}

							TextView cookpoint = (TextView) RecipeActivity.this.findViewById(R.id.i_txt_recipe_cookpnt);
							cookpoint.setText(getResources().getString(R.string.f_recipe_my_cookpoint, skills.cookpnt));
							TextView myrecipe = (TextView) RecipeActivity.this.findViewById(R.id.i_txt_recipe_myrecipe_num);
							myrecipe.setText(getResources().getString(R.string.f_recipe_my_recipe, skills.recipecnt));

							// The list is rendered only if the skill tab is still selected when
							// the reply arrives; otherwise the data is kept and the list view is
							// left as it is.
							if (selectingTab == TAB_SKILL) {
								showSkillList();
							}
						} else {
							if (!server_error_flg) {
								server_error_flg = true;
								Bundle param = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
								param.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR);
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
								}

								toggleLoadingFilter(false);
							}
						}

					}
				});
			}

		});
		th.start();
	}

	@Override
	protected void handlePopupButtons(View v, int dialog, Object userData) {
		// Any button clears the dialog flag first. This also lets finishRecipeActivity pass its
		// gate in the branches below.
		now_showingdialog = false;
		switch (dialog) {
		case AbstractCommonDialog.DID_RECIPE_INFO:
			if (v.getId() == R.id.i_btn_recipe_start) {
				DebugManager.printLog(TAG, " start Cook and Show Pop Up !!!!!!!!!!!!!:::::::::::::::");
				SoundEffectManager.getInstance().playSoundEffects(0);

				// userData is the RecipeList the dialog received as userdata2, the same object as
				// the selectingRecipe field that the go-home confirmation carries.
				RecipeList selectingRecipe = (RecipeList) userData;

				// A recipe can be cooked when it is not disptype 2 and its foods and cooker allow
				// at least one batch, as computed by culCookableNum.
				if (selectingRecipe.disptype != 2 && culCookableNum(selectingRecipe.recipeinfo) > 0) {
					// Away from the player's room, the director is primed with one batch and skill
					// 0, and a go-home confirmation is shown. In the room, the MAKE request is
					// returned at once.
					if (!isFromMyRoom) {
						SoundEffectManager.getInstance().playSoundEffects(0);
						PocketColonyDirector.getInstance().setMakecount(1);
						PocketColonyDirector.getInstance().setSkillid(0);
						Bundle param = NotificationDialog.makeBundle(getResources().getString(R.string.l_recipe_gohome), getResources().getString(R.string.m_recipe_gohome), 2);
						param.putStringArray("buttonNames", new String[] { getString(R.string.l_recipe_gohome_cancel), getString(R.string.l_recipe_gohome_ok) });
						param.putInt("userdata", AbstractCommonDialog.DID_RECIPE_GOHOME_CONF);
						param.putSerializable("userdata2", this.selectingRecipe);
						if (!isFinishing()) {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
						}
					} else {
						Intent intent = new Intent();
						intent.putExtra("ba_food_action", PC_Variables.FoodAction.MAKE);
						intent.putExtra("ba_food_recipe_id", selectingRecipe.recipeid);
						intent.putExtra("ba_recipe_skill_id", 0);
						intent.putExtra("ba_food_make_count", 1);
						intent.putExtra("ba_food_name", selectingRecipe.recipeinfo.itemname);
						// The cooker's item number is sent only when it is positive.
						if(selectingRecipe.recipeinfo.cooker.itemno > 0)
						  intent.putExtra("ba_food_how", selectingRecipe.recipeinfo.cooker.itemno);
						// The get flag is true for disptype 5 or 1.
						intent.putExtra("ba_recipe_get_flg", (selectingRecipe.disptype == 5 || selectingRecipe.disptype == 1) ? true : false);
						setResult(Activity.RESULT_OK, intent);
						finishRecipeActivity();
					}

				} else {
					// A disptype 2 recipe whose conditions are unlocked returns RECIPEGET to the
					// caller. While locked, the start button does nothing.
					if (selectingRecipe.disptype == 2 && !selectingRecipe.conditioninfo.islock) {
						Intent intent = new Intent();
						intent.putExtra("ba_food_action", PC_Variables.FoodAction.RECIPEGET);
						intent.putExtra("ba_food_recipe_id", selectingRecipe.recipeid);
						setResult(Activity.RESULT_OK, intent);
						finishRecipeActivity();
					}

				}

			}
			break;
		case AbstractCommonDialog.DID_RECIPE_GET_CONF:
			if (v.getId() == R.id.i_btn_positive) {
				RecipeList tmpRow = (RecipeList) userData;
				// Confirmed: sends /rpc/recipe/master for the recipe, which reloads the recipe
				// list on success.
				getRecipeNoAnimation(tmpRow.recipeid, AbstractCommonDialog.DID_RECIPE_GET_CONF);
			}
			break;
		case AbstractCommonDialog.DID_FOOD_INFO:
			if (v.getId() == R.id.i_btn_eat) {

				DishList selectingdish = (DishList) userData;

				StomachVo stomatchVo = PocketColonyDirector.getInstance().getStomach();
				// Free stomach space is the maximum minus the current value. With none left, a
				// confirmation is shown whose userdata 37774 routes its buttons to the matching
				// case further down.
				int emptyStomach = stomatchVo.getStomachMax() - stomatchVo.getStomach();
				// 満腹
				if (emptyStomach < 1) {
					Bundle param = NotificationDialog.makeBundle("", getString(R.string.food_eat_full_confirm), 2, 37774);
					if (!isFinishing()) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
					}
				} else {

					// A single dish goes straight to the native layer. With more than one, a count
					// picker opens. The native layer later answers ON_FOOD_INFO_ADAPT_COMPLETE,
					// which returns the EAT result.
					if (selectingdish.count == 1) {
						JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(selectingdish));
					} else if (selectingdish.count > 1) {
						showEatCountDialog(selectingdish);
					}
				}
			} else if (v.getId() == R.id.i_btn_present) {
				// The overlay stays on until the gift list returns to onActivityResult with
				// request 37679.
				toggleLoadingFilter(true);

				DishList selectingdish = (DishList) userData;

				// The gift list gets a single pre-checked entry with the dish's whole count, price
				// 0 and type F.
				ArrayList<CommonItemM> list = new ArrayList<CommonItemM>();
				CommonItemM item = new CommonItemM();
				item.count = selectingdish.count;
				item.price = 0;
				item.ui_checked = true;
				item.itemno = selectingdish.itemno;
				item.itemtype = selectingdish.itemtype;
				item.btype = "F";
				item.itemname = selectingdish.itemname;
				item.newyn = "N";
				item.stomachpoint = selectingdish.stomachpoint;

				list.add(item);

				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
				intent.putExtra("ba_shopping_list", list);
				intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
				intent.putExtra("ba_saved_cooking", true);
				intent.putExtra("ba_check_list", true);
				startActivityForResult(intent, 37679);
			}

			break;

		case AbstractCommonDialog.DID_INGREDIENT_INFO:
			if (v.getId() == R.id.i_btn_present) {
				IngredientList selectingingredient = (IngredientList) userData;

				toggleLoadingFilter(true);

				// The same single-entry gift list, typed R. The name comes from ingredientinfo,
				// which the detail request filled in before this dialog opened.
				ArrayList<CommonItemM> list = new ArrayList<CommonItemM>();

				CommonItemM ingre = new CommonItemM();
				ingre.count = selectingingredient.count;
				ingre.price = 0;
				ingre.ui_checked = true;
				ingre.itemno = selectingingredient.itemno;
				ingre.itemtype = selectingingredient.itemtype;
				ingre.btype = "R";
				ingre.itemname = selectingingredient.ingredientinfo.itemname;
				ingre.newyn = "N";
				list.add(ingre);

				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
				intent.putExtra("ba_shopping_list", list);
				intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
				intent.putExtra("ba_saved_ingredient", true);
				intent.putExtra("ba_check_list", true);

				startActivityForResult(intent, 37679);
			}
			break;
		case AbstractCommonDialog.DID_SKILL_INFO:
			if (v.getId() == R.id.i_btn_recipe_start) {
				SoundEffectManager.getInstance().playSoundEffects(0);

				// Returns SKILLGET with the skill id, and the caller acts on it after this screen
				// closes.
				SkillList skillList = (SkillList) userData;
				Intent intent = new Intent();
				intent.putExtra("ba_food_action", PC_Variables.FoodAction.SKILLGET);
				intent.putExtra("ba_recipe_skill_id", skillList.skillid);
				setResult(Activity.RESULT_OK, intent);

				finishRecipeActivity();
			}
			break;
		case AbstractCommonDialog.DID_RECIPE_SKILL_GET_CONF:
			if (v.getId() == R.id.i_btn_positive) {
				SkillList skillList = (SkillList) userData;
				// Confirmed: sends /rpc/recipe/skill/master, after which the skill list reloads.
				getSkillNoAnimation(skillList.skillid, AbstractCommonDialog.DID_RECIPE_SKILL_GET_CONF);
			}
			break;
		case AbstractCommonDialog.DID_SKILL_CLEARED_INFO:

			break;
		case AbstractCommonDialog.DID_RECIPE_USE_SKILL: {
			// button tag has the form "<skillid>_<makecount>"
			String which = (String) v.getTag();
			String[] parm = which.split("_");

			int skillid, makecount;
			try {
				// For example, the tag "3_2" gives skill 3 and two batches. A tag that does not
				// parse leaves without acting.
				skillid = Integer.parseInt(parm[0]);
				makecount = Integer.parseInt(parm[1]);
			} catch (Exception e) {
				return;
			}
			// These are stored in the director first, because the go-home path reads them back in
			// DID_RECIPE_GOHOME_CONF.
			PocketColonyDirector.getInstance().setSkillid(skillid);
			PocketColonyDirector.getInstance().setMakecount(makecount);
			// A negative skill id is stored but starts nothing.
			if (skillid >= 0) {
				if (!isFromMyRoom) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					Bundle param = NotificationDialog.makeBundle(getResources().getString(R.string.l_recipe_gohome), getResources().getString(R.string.m_recipe_gohome), 2);
					param.putStringArray("buttonNames", new String[] { getString(R.string.l_recipe_gohome_cancel), getString(R.string.l_recipe_gohome_ok) });
					param.putInt("userdata", AbstractCommonDialog.DID_RECIPE_GOHOME_CONF);
					param.putSerializable("userdata2", selectingRecipe);
					if (!isFinishing()) {
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, param);
					}
				} else {
					RecipeList selectingRecipe = (RecipeList) userData;
					Intent intent = new Intent();
					intent.putExtra("ba_food_action", PC_Variables.FoodAction.MAKE);
					intent.putExtra("ba_food_recipe_id", selectingRecipe.recipeid);
					intent.putExtra("ba_recipe_skill_id", skillid);
					intent.putExtra("ba_food_make_count", makecount);
					intent.putExtra("ba_food_name", selectingRecipe.recipeinfo.itemname);
					if(selectingRecipe.recipeinfo.cooker.itemno > 0)
					  intent.putExtra("ba_food_how", selectingRecipe.recipeinfo.cooker.itemno);
					// On this path the get flag is set only for disptype 5.
					intent.putExtra("ba_recipe_get_flg", (selectingRecipe.disptype == 5) ? true : false);
					setResult(Activity.RESULT_OK, intent);
					finishRecipeActivity();
				}
			}
			break;
		}
		case AbstractCommonDialog.DID_NOTIFICATION_NEW_SKILL: {
			// Any button of the new-skill notice sends /rpc/recipe/skill/master for that skill.
			SkillList tmpRow = (SkillList) userData;
			getSkillNoAnimation(tmpRow.skillid, AbstractCommonDialog.DID_NOTIFICATION_NEW_SKILL);
			break;
		}
		// Go-home confirmed. The director stores the recipe, cooker, flag, count and food name,
		// and the cook request is returned with result code 4, on which the caller moves to the
		// user's room.
		case AbstractCommonDialog.DID_RECIPE_GOHOME_CONF:
			if (v.getId() == R.id.i_btn_positive) {
				DebugManager.printLog(TAG, "CHECKING MY LOG :: go to user room");
				RecipeList selectingRecipe = (RecipeList) userData;
				int recipeid = selectingRecipe.recipeid;
				int cookeritemno = selectingRecipe.recipeinfo.cooker.itemno;
				// Skill and batch count are read back from the director, where the start or
				// use-skill button stored them before this confirmation.
				int skillid = PocketColonyDirector.getInstance().getSkillid();
				int makecount = PocketColonyDirector.getInstance().getMakecount();

				PocketColonyDirector.getInstance().setRecipeid(recipeid);
				PocketColonyDirector.getInstance().setCookeritemno(cookeritemno);
				boolean dreamRecipe = (selectingRecipe.disptype == 5 || selectingRecipe.disptype == 1) ? true : false;
				PocketColonyDirector.getInstance().setRecipegetflg(dreamRecipe);
				PocketColonyDirector.getInstance().setMakecount(makecount);

				PocketColonyDirector.getInstance().setFoodname(selectingRecipe.recipeinfo.itemname);

				// The room to enter is set to the player's own profile.
				PocketColonyDirector.getInstance().setRoomUserProfile(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile());

				Intent intent = new Intent();
				intent.putExtra("ba_food_action", PC_Variables.FoodAction.MAKE);
				intent.putExtra("ba_food_recipe_id", selectingRecipe.recipeid);
				intent.putExtra("ba_recipe_skill_id", skillid);
				intent.putExtra("ba_food_make_count", makecount);
				intent.putExtra("ba_food_name", selectingRecipe.recipeinfo.itemname);
				if(selectingRecipe.recipeinfo.cooker.itemno > 0)
				  intent.putExtra("ba_food_how", selectingRecipe.recipeinfo.cooker.itemno);
				intent.putExtra("ba_recipe_get_flg", dreamRecipe);
				setResult(4, intent);
				finishRecipeActivity();
			}
			break;
		case AbstractCommonDialog.DID_NOTIFICATION_RECIPE_LIST_ERROR:
			// The list-load error dialog closes the whole screen.
			onClose(null);
			break;

		case 37773: {
			// Eat-count picker built by showEatCountDialog. The tags "1" to "5" are the number to
			// eat and "exit" is cancel. For example, "3" sends currentFoodRow to the native layer
			// and stores an eat count of 3 in the director.
			String tag = (String) v.getTag();
			if (tag.equals("exit")) {

			} else if (tag.equals("1")) {
				int selectNum = 1;
				if (Integer.parseInt(tag) >= 1) {
					selectNum = Integer.parseInt(tag);
				}

				JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(currentFoodRow));
				PocketColonyDirector.getInstance().setFoodEatCount(selectNum);

			} else if (tag.equals("2")) {
				int selectNum = 1;
				if (Integer.parseInt(tag) >= 1) {
					selectNum = Integer.parseInt(tag);
				}

				JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(currentFoodRow));
				PocketColonyDirector.getInstance().setFoodEatCount(selectNum);

			} else if (tag.equals("3")) {
				int selectNum = 1;
				if (Integer.parseInt(tag) >= 1) {
					selectNum = Integer.parseInt(tag);
				}

				JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(currentFoodRow));
				PocketColonyDirector.getInstance().setFoodEatCount(selectNum);

			} else if (tag.equals("4")) {
				int selectNum = 1;
				if (Integer.parseInt(tag) >= 1) {
					selectNum = Integer.parseInt(tag);
				}

				JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(currentFoodRow));
				PocketColonyDirector.getInstance().setFoodEatCount(selectNum);

			} else if (tag.equals("5")) {
				int selectNum = 1;
				if (Integer.parseInt(tag) >= 1) {
					selectNum = Integer.parseInt(tag);
				}

				JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(currentFoodRow));
				PocketColonyDirector.getInstance().setFoodEatCount(selectNum);
			}
			break;
		}
		case 37774:
			// Full-stomach confirmation. Cancel does nothing, and confirm sends the tapped dish to
			// the native layer anyway.
			if (v.getId() == R.id.i_btn_negative) {
				return;
			} else if (v.getId() == R.id.i_btn_positive) {
				if (selectingDish != null) {
					DebugManager.printLog("!!!!!!!!!!!!!!!!! - positive button clicked in Android , send JNI data --- "
							+ PocketColonyDirector.getInstance().makeStringWithObjValue(selectingDish));
					JNIInterface.set(ALI_SET_ID.SET_FOOD_INFO_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(selectingDish));
				}
			}
			break;
		case AbstractCommonDialog.DID_NOTIFICATION_NEW_RECIPE: {
			RecipeList tmpRow = (RecipeList) userData;
			// Any button of the new-recipe notice sends /rpc/recipe/master for that recipe.
			getRecipeNoAnimation(tmpRow.recipeid, AbstractCommonDialog.DID_NOTIFICATION_NEW_RECIPE);
			break;
		}
		}
	}

	/**
	 * Sends /rpc/recipe/master for the recipe. On success it sets isNoAnimation, removes the
	 * recipe dialog and reloads the recipe list from row 0; on failure it shows the server's error
	 * message.
	 */
	public void getRecipeNoAnimation(int recipeid, int dialog) {
		RecipeThread th = new RecipeThread("/rpc/recipe/master");
		th.addParam("recipeid", recipeid);

		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				if (result.isSuccess()) {
					runOnUiThread(new Runnable() {
						public void run() {
							isNoAnimation = true;
							removeDialog(AbstractCommonDialog.DID_RECIPE_INFO);
							setRecipeListJson(0);
						}
					});
				} else {
					RecipeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							RecipeActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
					return;
				}

			}
		});
		th.start();
	}

	/**
	 * Sends /rpc/recipe/skill/master for the skill. On success it removes the skill dialog and
	 * nulls skillAdapter, so the refetched list is rebuilt; on failure it shows the server's error
	 * message.
	 */
	public void getSkillNoAnimation(int skillid, int dialog) {
		RecipeThread th = new RecipeThread("/rpc/recipe/skill/master");
		th.addParam("skillid", skillid);
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {

				if (result.isSuccess()) {
					RecipeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							removeDialog(AbstractCommonDialog.DID_SKILL_INFO);
							skillAdapter = null;
							isNoAnimation = true;
							setSkillListJson();
						}
					});
				} else {
					RecipeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							RecipeActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
					return;
				}
			}
		});
		th.start();
	}

	/**
	 * Fetches the ingredient's detail, attaches it to the selected row and opens the ingredient
	 * dialog. The overlay is cleared on success and on failure.
	 */
	private void getshowIngredientInfoDialog(IngredientList selectingingredient) {
		selectingIngredient = selectingingredient;
		DebugManager.printLog(TAG, " getshowIngredientInfoDialog :::::: ");

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_ITEM_DETAIL_TOUCH, "", "ingredient", "", selectingingredient.itemno);

		FoodThread th = new FoodThread("/rpc/food/ingredient/detail");
		th.addParam("itemno", selectingingredient.itemno);
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && obj != null) {
							IngredientInfo ingredientinfo = (IngredientInfo) obj;

							selectingIngredient.ingredientinfo = ingredientinfo;

							now_showingdialog = true;

							Bundle param = new Bundle();
							param.putInt("userdata", AbstractCommonDialog.DID_INGREDIENT_INFO);
							param.putSerializable("userdata2", selectingIngredient);

							if (!isFinishing()) {
								DebugManager.printLog(TAG, "showDialog DID_INGREDIENT_INFO :::::: ");
								showDialog(AbstractCommonDialog.DID_INGREDIENT_INFO, param);
							}
							toggleLoadingFilter(false);
						} else {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}

							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		th.start();
	}

	/**
	 * Fetches the skill's conditions, attaches them to selectingSkill and opens the skill dialog.
	 * The overlay is cleared only on failure, since skill taps do not turn it on.
	 */
	private void getshowSkillInfoDialog(SkillList selectingskill, final boolean ask) {
		selectingSkill = selectingskill;

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_ITEM_DETAIL_TOUCH, "", "skill", "", selectingskill.skillid);

		RecipeThread th = new RecipeThread("/rpc/recipe/skill/conditions");
		th.addParam("skillid", selectingskill.skillid);
		th.setCompleteListener(new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() && obj != null) {
							SkillConditionList conditioninfo = (SkillConditionList) obj;

							selectingSkill.conditioninfo = conditioninfo;

							now_showingdialog = true;

							Bundle param = new Bundle();
							param.putInt("userdata", AbstractCommonDialog.DID_SKILL_INFO);
							param.putSerializable("userdata2", selectingSkill);

							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_SKILL_INFO, param);
							}
						} else {
							if (!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}

							toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		th.start();
	}

	/**
	 * Prepares and opens a recipe's detail dialog. It records the row as selectingRecipe, fetches
	 * conditions or info as needed, starts a native asset download when there are files to fetch,
	 * and otherwise opens the dialog once the data is attached.
	 */
	private void getshowRecipeInfoDialog(RecipeList row, boolean forceDownload) {

		DebugManager.printLog(TAG, " ShowRecipeInfo Dialog !!!!!:::::::::::: ");

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_ITEM_DETAIL_TOUCH, "", "recipe", "", row.recipeid);
		selectingRecipe = row;

		// The cache is keyed by recipeid; a null value means this recipe's info has not been
		// fetched yet.
		RecipeInfo recipeInfo = recipeInfoHash.get(row.recipeid);
		PocketColonyDirector.getInstance().setSelectingRecipe(selectingRecipe);

		// disptype 2 recipes always fetch their conditions, bypassing the info cache.
		if (row.disptype == 2) {
			RecipeThread th = new RecipeThread("/rpc/recipe/conditions");
			th.addParam("recipeid", row.recipeid);

			th.setCompleteListener(new PocketColonyListener(this, false) {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (result.isSuccess() && obj != null) {
								ConditionList conditioninfo = (ConditionList) obj;

								selectingRecipe.conditioninfo = conditioninfo;

								// isRecipeInfo makes the next download completion open this dialog
								// instead of rendering a list.
								isRecipeInfo = true;

								if (row.disptype != 2 && conditioninfo.conditions.size() > 0) {
									JNIInterface.nDownloadRecipeInfo(ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(conditioninfo));
								} else {
									DebugManager.printLog(TAG, " onRecipeInfoDownloadComplete !!!!!:::::::::::: ");
									onRecipeInfoDownloadComplete();
								}
							} else {
								if (!isFinishing()) {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}

								toggleLoadingFilter(false);
							}
						}
					});
				}
			});
			th.start();
		} else {
			// A cache miss, or forceDownload as used after request 37675 returns, fetches the info
			// again.
			if (recipeInfo == null || forceDownload) {
				RecipeThread th = new RecipeThread("/rpc/recipe/info");
				th.addParam("recipeid", row.recipeid);

				th.setCompleteListener(new PocketColonyListener(this, false) {
					@Override
					protected void onComplete(final JsonResultModel result, final Object obj) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (result.isSuccess() && obj != null) {
									RecipeInfo tmpRecipeInfo = (RecipeInfo) obj;

									// The cache is recreated if onDestroy cleared it while the
									// request was in flight.
									if (recipeInfoHash == null) {
										recipeInfoHash = new SparseArray<RecipeInfo>();
									}

									recipeInfoHash.put(selectingRecipe.recipeid, tmpRecipeInfo);

									selectingRecipe.recipeinfo = (RecipeInfo) obj;

									isRecipeInfo = true;

									// When the recipe lists foods, their assets are downloaded
									// first and ON_DOWNLOAD_COMPLETE opens the dialog. With no
									// foods, the dialog opens now.
									if (tmpRecipeInfo.foods.size() > 0) {
										JNIInterface.nDownloadRecipeInfo(ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(tmpRecipeInfo));
									} else {
										onRecipeInfoDownloadComplete();
									}
								} else {
									if (!isFinishing()) {
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}

									toggleLoadingFilter(false);
								}
							}
						});
					}
				});
				th.start();
			} else {
				// On a cache hit the dialog opens at once, chosen by tab: recipe info on the
				// recipe tab, food info on the cook tab, and nothing on the other tabs.
				selectingRecipe.recipeinfo = recipeInfo;

				if (selectingTab == TAB_RECIPE) {
					showRecipeInfoDialog(selectingRecipe);
				} else if (selectingTab == TAB_COOK) {
					showFoodDialog(selectingRecipe);
				}

			}
		}
	}

	private void showRecipeInfoDialog(RecipeList selectingRecipe) {

		DebugManager.printLog(TAG, " !!!!! showRecipeINfoDialog shows()");

		Bundle param = new Bundle();
		param.putInt("userdata", AbstractCommonDialog.DID_RECIPE_INFO);
		param.putSerializable("userdata2", selectingRecipe);
		param.putBoolean("isFromMyRoom", isFromMyRoom);

		final int cookableNum;
		// disptype 2 recipes report zero cookable batches without looking at their info.
		if (selectingRecipe.disptype == 2) {
			cookableNum = 0;
		} else {
			cookableNum = culCookableNum(selectingRecipe.recipeinfo);
		}

		now_showingdialog = true;

		param.putBoolean("isFromMyRoom", isFromMyRoom);
		param.putInt("cookablenum", cookableNum);

		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_RECIPE_INFO, param);
		}

		// The dialog is now the gate; the overlay is turned off.
		toggleLoadingFilter(false);

	}

	/**
	 * Opens the food info dialog for the given row, logging a detail-touch event, and turns the
	 * overlay off.
	 */
	private void showFoodDialog(RecipeList selectingrecipe) {
		now_showingdialog = true;

		FlurryManager.getInstance().setFlurryString(TYPE.COOK_ITEM_DETAIL_TOUCH, "", "food", "", selectingrecipe.itemno);

		Bundle param = new Bundle();
		param.putInt("userdata", AbstractCommonDialog.DID_FOOD_INFO);
		param.putSerializable("userdata2", selectingrecipe);

		if (!isFinishing()) {
			showDialog(AbstractCommonDialog.DID_FOOD_INFO, param);
		}

		toggleLoadingFilter(false);
	}

	/**
	 * Returns how many batches the ingredients allow: the smallest count / decrement over all
	 * foods, capped at 1024 (1 << 10). For example, foods (7, 2) and (5, 1) give min(3, 5) = 3. No
	 * foods, or a cooker count of zero or less, gives 0.
	 */
	private int culCookableNum(RecipeInfo recipeinfo) {

		if (recipeinfo.foods.size() <= 0) {
			return 0;
		}

		if (recipeinfo.cooker.count <= 0) {
			return 0;
		}

		int size = recipeinfo.foods.size();
		int cookablenum = 1 << 10;

		for (int i = 0; i < size; i++) {
			Food tmpFood = recipeinfo.foods.get(i);
			// Integer division rounds down, so 7 held with 2 used per batch gives 3 batches.
			int tmp_num = tmpFood.count / tmpFood.decrement;
			if (cookablenum > tmp_num) {
				cookablenum = tmp_num;
			}
		}
		return cookablenum;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("----- RecipeActivity onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " ------");

		if (requestCode == 37675) {
			// Result 7 opens the Dona shop and closes this screen. The dialog flag is cleared
			// first so the finish gate lets it through.
			if (resultCode == 7) {
				DebugManager.printLog("########## RES_CODE_OPEN_DONA_SHOP　#############");
				now_showingdialog = false;
				Intent intent = new Intent(RecipeActivity.this, DonaShopActivity.class);
				startActivity(intent);

				finishRecipeActivity();
			} else {
				toggleLoadingFilter(true);

				// Any other result closes the recipe dialog and reopens it with forceDownload, so
				// it shows refreshed info. Row -2, or no loaded list, reopens the quest recipe
				// instead.
				dismissDialog(AbstractCommonDialog.DID_RECIPE_INFO);
				if (selecting_recipe_rowid != -2) {
					if (recipes != null && recipes.datas != null) {
						getshowRecipeInfoDialog(recipes.datas.get(selecting_recipe_rowid), true);
					} else {
						getshowRecipeInfoDialog(fromQuestData, true);
					}
				} else {
					getshowRecipeInfoDialog(fromQuestData, true);
				}
			}
		} else if (requestCode == 37679) {
			// After the gift list succeeds, the current tab reloads from row 0. On the skill tab
			// nothing is reloaded.
			if (resultCode == Activity.RESULT_OK) {
				toggleLoadingFilter(true);

				switch (selectingTab) {
				case TAB_RECIPE:
					setRecipeListJson(0);
					break;
				case TAB_COOK:
					setCookListJson(0);
					break;
				case TAB_INGREDIENT:
					setIngredientListJson(0);
					break;
				default:
					break;
				}
			} else if (resultCode == 7) {
				// Here result 7 opens the Dona shop without closing this screen.
				Intent intent = new Intent(this, DonaShopActivity.class);
				startActivity(intent);
			} else {
				toggleLoadingFilter(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTitleBar(int tab) {
		ImageView title_bar = (ImageView) findViewById(R.id.i_img_title);
		switch (tab) {
		case TAB_RECIPE:
			title_bar.setImageResource(R.drawable.title_recipe);
			break;
		case TAB_COOK:
			title_bar.setImageResource(R.drawable.title_ryouri);
			break;
		case TAB_INGREDIENT:
			title_bar.setImageResource(R.drawable.title_syokuzai);
			break;
		case TAB_SKILL:
			title_bar.setImageResource(R.drawable.title_skill);
			break;
		default:
			break;
		}
	}

	private void setOrderButtonText(int tab) {
		// The label follows each tab's saved order. An order value with no label leaves the text
		// empty while the button stays visible.
		Button orderBtn = (Button) findViewById(R.id.i_btn_recipe_order);
		String orderText = "";
		switch (tab) {
		case TAB_RECIPE:
			switch (recipe_order) {
			case 1:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_1);
				break;
			case 2:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_2);
				break;
			case 3:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_3);
				break;
			case 4:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_4);
				break;
			case 5:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_5);
				break;
			case 6:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_6);
				break;
			case 7:
				orderText = getResources().getString(R.string.l_recipe_list_order_btn_7);
				break;
			default:
				break;
			}
			break;
		case TAB_COOK:
			if (cook_order == 1) {
				orderText = getResources().getString(R.string.l_recipe_cook_list_order_btn_1);
			} else if (cook_order == 2) {
				orderText = getResources().getString(R.string.l_recipe_cook_list_order_btn_2);
			}
			break;
		case TAB_INGREDIENT:
			if (ingredient_order == 1) {
				orderText = getResources().getString(R.string.l_recipe_ingredient_list_order_btn_1);
			} else if (ingredient_order == 2) {
				orderText = getResources().getString(R.string.l_recipe_ingredient_list_order_btn_2);
			}
			break;
		case TAB_SKILL:
			// the skill list has no ordering
			orderBtn.setVisibility(View.GONE);
			return;
		default:
			break;
		}
		orderBtn.setText(orderText);
		orderBtn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRequestUiAction(ALSL_ACTION_ID actionId, Object... param) {

		switch (actionId) {
		case ON_DOWNLOAD_COMPLETE: {
			DebugManager.printLog("----------- ON_DOWNLOAD_COMPLETE ------------");

			// A completion that follows a detail request opens that dialog and clears the flag.
			// Any other completion renders the pending list page.
			if (isRecipeInfo) {
				if (selectingTab == TAB_RECIPE) {
					showRecipeInfoDialog(selectingRecipe);
				} else if (selectingTab == TAB_COOK) {
					showFoodDialog(selectingRecipe);
				}
				isRecipeInfo = false;
			} else {
				// The tab is read when the download finishes, so the builder of the tab selected
				// at that moment consumes the pending page.
				switch (selectingTab) {
				case TAB_RECIPE:
					showRecipeList();
					break;
				case TAB_COOK:
					showCookList();
					break;
				case TAB_INGREDIENT:
					showIngredientList();
					break;
				case TAB_SKILL:
					showSkillList();
					break;
				default:
					break;
				}
			}
			break;
		}
		case ON_RECIPEINFO_DOWNLOAD_COMPLETE:
			onRecipeInfoDownloadComplete();
			break;
		// The native layer has applied the eaten dish. The EAT result carries the dish's food flag
		// as 1 or 0, plus its item number and type.
		case ON_FOOD_INFO_ADAPT_COMPLETE: {
			DebugManager.printLog(TAG, "PlanetScene ... ON_FOODE_INFO_ADAPT_COMPLETE!!!!!!!!!!!");
			Intent intent = new Intent();
			intent.putExtra("ba_food_action", PC_Variables.FoodAction.EAT);
			intent.putExtra("ba_food_isfood", selectingDish.isfood ? 1 : 0);
			intent.putExtra("ba_food_itemno", selectingDish.itemno);
			intent.putExtra("ba_food_itemtype", selectingDish.itemtype);
			setResult(Activity.RESULT_OK, intent);

			finishRecipeActivity();
			break;
		}
		default:
			break;
		}

		// The base class also receives each action after the cases above.
		super.onRequestUiAction(actionId, param);
	}

	/**
	 * Shared end of a recipe detail load: opens the recipe dialog on the recipe tab or the food
	 * dialog on the cook tab, then clears isRecipeInfo.
	 */
	private void onRecipeInfoDownloadComplete() {
		DebugManager.printLog(TAG, " onRecipeInfoDownloadComplete in selectingTab !!!!!:::::::::::: " + selectingTab);

		if (selectingTab == TAB_RECIPE) {
			showRecipeInfoDialog(selectingRecipe);
		} else if (selectingTab == TAB_COOK) {
			showFoodDialog(selectingRecipe);
		}
		isRecipeInfo = false;
	}

	/**
	 * fitLayout : 画面倍率修正
	 * 
	 */
	private void fitLayout() {
		// 画面倍率修正
		int param_height = 0;
		int param_margin_top = 0;
		int param_margin_xy = 0;
		int font_size = 0;
		int height_of_items = 0;

		// Every size below is a fraction of the screen width, so the layout scales with the
		// device; a 720 px screen is used in the examples.
		int screen_width = PC_Variables.getDisplayMetrics(null).screenWidth;

		// ヘッダレイアウトサイズ
		final FrameLayout header = (FrameLayout) findViewById(R.id.i_lay_recipe_header);
		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
		// Header height 0.1906 of the width, which is 137 px at 720.
		headerParams.height = (int) (screen_width * 0.1906);
		header.setLayoutParams(headerParams);

		// クローズボタンレイアウトサイズ
		final Button closeBtn = (Button) findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams closeBtnParams = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
		// The close button is 0.1125 × 0.1219 of the width, which is 81 × 87 px at 720.
		closeBtnParams.width = (int) (screen_width * 0.1125);
		closeBtnParams.height = (int) (screen_width * 0.1219);
		param_margin_top = (int) (screen_width * 0.0156);
		closeBtnParams.setMargins(param_margin_xy, param_margin_top, (int) (screen_width * 0.0297), param_margin_xy);
		closeBtn.setLayoutParams(closeBtnParams);

		// 並び替えボタンレイアウトサイズ
		final Button sortBtn = (Button) findViewById(R.id.i_btn_recipe_order);
		FrameLayout.LayoutParams sortBtnParams = (FrameLayout.LayoutParams) sortBtn.getLayoutParams();
		sortBtnParams.width = (int) (screen_width * 0.2938);
		// The sort button height, 72 px at 720, is kept in height_of_items and reused for the cook
		// point bar.
		sortBtnParams.height = height_of_items = (int) (screen_width * 0.1);
		int param_order_marign_left = (int) (screen_width * 0.0281);
		param_margin_top = (int) (screen_width * 0.0156);

		sortBtnParams.setMargins(param_order_marign_left, param_margin_top, param_margin_xy, param_margin_xy);
		sortBtn.setLayoutParams(sortBtnParams);

		// 22 units at the 640 px baseline, which is 24 px at 720.
		font_size = (int) ((screen_width * FONT_RATE) * 22);
		sortBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		int param_order_pading_left = (int) (screen_width * 0.0250);
		int param_order_pading_right = (int) (screen_width * 0.0425);
		int param_order_pading_topVal = (int) (screen_width * 0.0200);

		sortBtn.setPadding(param_order_pading_left, param_order_pading_topVal, param_order_pading_right, param_margin_xy);

		// タイトルレイアウトサイズ
		final ImageView title_bar = (ImageView) findViewById(R.id.i_img_title);
		FrameLayout.LayoutParams title_barParams = (FrameLayout.LayoutParams) title_bar.getLayoutParams();
		title_barParams.width = (int) (screen_width * 0.5938);
		title_barParams.height = (int) (screen_width * 0.1063);
		param_margin_top = (int) (screen_width * 0.0078);
		title_barParams.setMargins(param_margin_xy, param_margin_top, param_margin_xy, param_margin_xy);
		title_bar.setLayoutParams(title_barParams);

		// ヘッダマージンレイアウトサイズ
		final View header_margin = (View) findViewById(R.id.i_view_header_margin);
		RelativeLayout.LayoutParams header_marginParams = (RelativeLayout.LayoutParams) header_margin.getLayoutParams();
		header_marginParams.height = (int) (screen_width * 0.1103);
		header_margin.setLayoutParams(header_marginParams);

		// 所持レシピ情報レイアウトサイズ
		final FrameLayout user_status_bar = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status);
		RelativeLayout.LayoutParams user_status_barParams = (RelativeLayout.LayoutParams) user_status_bar.getLayoutParams();
		user_status_barParams.height = (int) (screen_width * 0.17);
		user_status_bar.setLayoutParams(user_status_barParams);

		// 所持レシピ情報レイアウトサイズ
		final FrameLayout user_status_content = (FrameLayout) findViewById(R.id.i_lay_recipe_user_status_content);
		FrameLayout.LayoutParams user_status_contentParams = (FrameLayout.LayoutParams) user_status_content.getLayoutParams();
		user_status_contentParams.setMargins(param_margin_xy, param_margin_xy, param_margin_xy, (int) (screen_width * 0.01));
		user_status_content.setLayoutParams(user_status_contentParams);

		// 所持しＳＰレイアウトサイズ
		final FrameLayout smart_point_bar = (FrameLayout) findViewById(R.id.i_lay_cookpoint);
		FrameLayout.LayoutParams smart_point_barParams = (FrameLayout.LayoutParams) smart_point_bar.getLayoutParams();
		smart_point_barParams.width = (int) (screen_width * 0.403);
		// The cook point bar takes the same height as the sort button.
		smart_point_barParams.height = height_of_items;
		smart_point_bar.setLayoutParams(smart_point_barParams);

		// 所持しＳＰテキストサイズ
		final TextView smart_point_text = (TextView) findViewById(R.id.i_txt_recipe_cookpnt);
		// The cook point text and the recipe count text share 24 units, which is 27 px at 720.
		font_size = (int) ((screen_width * FONT_RATE) * 24);
		smart_point_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		FrameLayout.LayoutParams smart_point_textParams = (FrameLayout.LayoutParams) smart_point_text.getLayoutParams();
		smart_point_textParams.setMargins(param_margin_xy, param_margin_xy, param_order_pading_left, param_margin_xy);
		smart_point_text.setLayoutParams(smart_point_textParams);
		// 所持レシピ数
		final TextView recipe_num_text = (TextView) findViewById(R.id.i_txt_recipe_myrecipe_num);
		recipe_num_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		FrameLayout.LayoutParams recipe_num_textParams = (FrameLayout.LayoutParams) recipe_num_text.getLayoutParams();
		recipe_num_textParams.setMargins(param_margin_xy, param_margin_xy, param_order_pading_left, param_margin_xy);
		recipe_num_text.setLayoutParams(recipe_num_textParams);

		// タブレイアウトサイズ
		final LinearLayout tab_bar = (LinearLayout) findViewById(R.id.i_lay_recipe_bottom_tab);
		RelativeLayout.LayoutParams tab_barParams = (RelativeLayout.LayoutParams) tab_bar.getLayoutParams();
		tab_barParams.height = (int) (screen_width * 0.17);
		tab_bar.setLayoutParams(tab_barParams);
		// recipe tab icon
		int param_width_recipe_tab = (int) (0.125 * screen_width);
		// Each tab icon is 0.125 of the width and 0.85 as tall, which is 90 × 76 px at 720.
		param_height = (int) (param_width_recipe_tab * 0.85);
		final ImageView m_recipe_tab_img = (ImageView) findViewById(R.id.i_img_recipe_tab_recipe);
		LinearLayout.LayoutParams m_recipe_tab_imgParams = (LinearLayout.LayoutParams) m_recipe_tab_img.getLayoutParams();
		m_recipe_tab_imgParams.width = param_width_recipe_tab;
		m_recipe_tab_imgParams.height = param_height;
		m_recipe_tab_img.setLayoutParams(m_recipe_tab_imgParams);
		font_size = (int) ((screen_width * FONT_RATE) * 20);
		final TextView m_recipe_tab = (TextView) findViewById(R.id.i_txt_recipe_tab_recipe);
		m_recipe_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		// cook tab icon
		final ImageView m_cook_tab_img = (ImageView) findViewById(R.id.i_img_recipe_tab_cooking);
		LinearLayout.LayoutParams m_cook_tab_imgParams = (LinearLayout.LayoutParams) m_cook_tab_img.getLayoutParams();
		m_cook_tab_imgParams.width = param_width_recipe_tab;
		m_cook_tab_imgParams.height = param_height;
		m_cook_tab_img.setLayoutParams(m_cook_tab_imgParams);
		final TextView m_cook_tab = (TextView) findViewById(R.id.i_txt_recipe_tab_cook);
		m_cook_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		// ingredient tab icon
		final ImageView m_ingredient_tab_img = (ImageView) findViewById(R.id.i_img_recipe_tab_food);
		LinearLayout.LayoutParams m_ingredient_tab_imgParams = (LinearLayout.LayoutParams) m_ingredient_tab_img.getLayoutParams();
		m_ingredient_tab_imgParams.width = param_width_recipe_tab;
		m_ingredient_tab_imgParams.height = param_height;
		m_ingredient_tab_img.setLayoutParams(m_ingredient_tab_imgParams);
		final TextView m_ingredient_tab = (TextView) findViewById(R.id.i_txt_recipe_tab_ingredient);
		m_ingredient_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);
		// skill tab icon
		final ImageView m_skill_tab_img = (ImageView) findViewById(R.id.i_img_recipe_tab_skill);
		LinearLayout.LayoutParams m_skill_tab_imgParams = (LinearLayout.LayoutParams) m_skill_tab_img.getLayoutParams();
		m_skill_tab_imgParams.width = param_width_recipe_tab;
		m_skill_tab_imgParams.height = param_height;
		m_skill_tab_img.setLayoutParams(m_skill_tab_imgParams);
		final TextView m_skill_tab = (TextView) findViewById(R.id.i_txt_recipe_tab_skill);
		m_skill_tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size);

		// 並び替えメニューレイアウトサイズ
		final FrameLayout sort_menu = (FrameLayout) findViewById(R.id.i_lay_order);
		FrameLayout.LayoutParams sort_menuParams = (FrameLayout.LayoutParams) sort_menu.getLayoutParams();
		// The sort popup is 0.6503 of the width and sits 0.1156 of the width below the top, which
		// is 468 px wide and 83 px down at 720.
		sort_menuParams.width = (int) (screen_width * 0.6503);
		param_margin_top = (int) (screen_width * 0.1156);
		sort_menuParams.setMargins(0, param_margin_top, 0, 0);
		sort_menu.setLayoutParams(sort_menuParams);
	}

	/**
	 * fitLayoutOptionList : 並び替えメニュー背景の倍率修正
	 * 
	 */
	private View fitLayoutOptionList(View v) {
		final double scale;

		int param_width = 0;
		int param_height = 0;

		int screen_width = PC_Variables.getDisplayMetrics(null).screenWidth;
		// The bubble pieces are specified for 640 px and scaled. At 720 the scale is 1.125, so
		// corners are 38 px, the top margin is 28, the callout is 51 × 66 and the bottom row is 51
		// px high.
		scale = screen_width / 640.0;

		final ImageView bg_option_lt = (ImageView) v.findViewById(R.id.bg_option_lt);

		int param_margin_top = (int) (scale * 25);
		param_width = (int) (scale * 34);
		param_height = (int) (scale * 34);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_lt, 0, param_margin_top, param_width, param_height);

		// 上中央1
		final ImageView bg_option_mt_1 = (ImageView) v.findViewById(R.id.bg_option_mt_1);
		LinearLayout.LayoutParams bg_option_mt_1Params = (LinearLayout.LayoutParams) bg_option_mt_1.getLayoutParams();
		bg_option_mt_1Params.height = param_height;
		bg_option_mt_1Params.topMargin = param_margin_top;
		bg_option_mt_1.setLayoutParams(bg_option_mt_1Params);

		// 上中央吹き出し2
		final ImageView bg_option_sankaku = (ImageView) v.findViewById(R.id.bg_option_sankaku);
		LinearLayout.LayoutParams bg_option_sankakuParams = (LinearLayout.LayoutParams) bg_option_sankaku.getLayoutParams();
		int param_bottom_height = (int) (scale * 46);
		// The callout's width reuses the bottom-row height value, 46 units.
		bg_option_sankakuParams.width = param_bottom_height;
		bg_option_sankakuParams.height = (int) (scale * 59);
		bg_option_sankaku.setLayoutParams(bg_option_sankakuParams);

		// 上中央3
		final ImageView bg_option_mt_2 = (ImageView) v.findViewById(R.id.bg_option_mt_2);
		LinearLayout.LayoutParams bg_option_mt_2Params = (LinearLayout.LayoutParams) bg_option_mt_2.getLayoutParams();
		bg_option_mt_2Params.height = param_height;
		bg_option_mt_2Params.topMargin = param_margin_top;
		bg_option_mt_2.setLayoutParams(bg_option_mt_2Params);

		// 右上
		final ImageView bg_option_rt = (ImageView) v.findViewById(R.id.bg_option_rt);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_rt, 0, param_margin_top, param_width, param_height);

		// 中央左
		final ImageView bg_option_ml = (ImageView) v.findViewById(R.id.bg_option_ml);
		LinearLayout.LayoutParams bg_option_mlParams = (LinearLayout.LayoutParams) bg_option_ml.getLayoutParams();
		bg_option_mlParams.width = param_width;
		bg_option_ml.setLayoutParams(bg_option_mlParams);

		// 中央右
		final ImageView bg_option_mr = (ImageView) v.findViewById(R.id.bg_option_mr);
		LinearLayout.LayoutParams bg_option_mrParams = (LinearLayout.LayoutParams) bg_option_mr.getLayoutParams();
		bg_option_mrParams.width = param_width;
		bg_option_mr.setLayoutParams(bg_option_mrParams);

		// 左下
		final ImageView bg_option_lb = (ImageView) v.findViewById(R.id.bg_option_lb);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_lb, 0, 0, param_width, param_bottom_height);

		// 下中央レイアウトサイズ
		final ImageView bg_option_mb = (ImageView) v.findViewById(R.id.bg_option_mb);
		LinearLayout.LayoutParams bg_option_mbParams = (LinearLayout.LayoutParams) bg_option_mb.getLayoutParams();
		bg_option_mbParams.height = param_bottom_height;
		bg_option_mb.setLayoutParams(bg_option_mbParams);

		// 右下レイアウトサイズ
		final ImageView bg_option_rb = (ImageView) v.findViewById(R.id.bg_option_rb);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, bg_option_rb, 0, 0, param_width, param_bottom_height);

		return v;
	}

	/**
	 * Hook for the dialogs: clears the dialog gate when a dialog closes without a button reaching
	 * handlePopupButtons.
	 */
	public void dialogClosed() {
		now_showingdialog = false;
	}

	/**
	 * The dish offered in the eat-count picker. Case 37773 sends this row to the native layer.
	 */
	DishList currentFoodRow = null;

	/**
	 * Offers one button per count that fits, with cancel last. Free space 30 and 10 points per
	 * dish give (30 − 1) / 10 + 1 = 3 buttons, adding 10, 20 and 30. The count is capped by the
	 * dishes held and by 5, and free space below 2 still offers one button. stomachpoint must be
	 * nonzero when free space is 2 or more.
	 */
	private void showEatCountDialog(DishList item) {
		currentFoodRow = item;

		StomachVo stomatchVo = PocketColonyDirector.getInstance().getStomach();
		int emptyStomach = stomatchVo.getStomachMax() - stomatchVo.getStomach();
		int maxCount;
		if (emptyStomach < 2) {
			maxCount = 1;
		} else {
			maxCount = (emptyStomach - 1) / item.stomachpoint + 1;
		}
		if (maxCount >= item.count) {
			maxCount = item.count;
		}
		if (maxCount > 5) {
			maxCount = 5;
		}

		String[] btnTxt = new String[maxCount + 1];
		String[] btnTag = new String[maxCount + 1];
		int[] btnRes = new int[maxCount + 1];
		for (int i = 0; i < maxCount; i++) {

			int expectedNextFood = stomatchVo.getStomachMax() - stomatchVo.getStomach();
			// Each button shows the points it would add, capped at the free space. At 12 points
			// per dish with 30 free, the third button shows 30, not 36.
			if (expectedNextFood > item.stomachpoint * (i + 1)) {
				expectedNextFood = item.stomachpoint * (i + 1);
			}

			btnTxt[i] = getString(R.string.item_food_eat_count, (i + 1), expectedNextFood);
			btnTag[i] = String.valueOf((i + 1));
			btnRes[i] = R.drawable.btn_pop_positive_378_x;
		}

		// Cancel takes the last slot, tagged "exit", which case 37773 ignores.
		btnTxt[maxCount] = this.getString(R.string.l_cancel);
		btnTag[maxCount] = "exit";
		btnRes[maxCount] = R.drawable.btn_pop_negative_378_x;

		Bundle param = NotificationVariableDialog.makeBundle(this.getString(R.string.t_food_eat_count),
				this.getString(R.string.l_food_eat_count, stomatchVo.getStomach(), stomatchVo.getStomachMax()));
		param.putStringArray("buttonNames", btnTxt);
		param.putStringArray("buttonTags", btnTag);
		param.putIntArray("buttonColors", btnRes);
		param.putInt("userdata", 37773);
		// Back maps to the cancel button, the last index.
		param.putInt("backbuttonIndex", (btnTag.length - 1));

		showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, param);

	}

}
