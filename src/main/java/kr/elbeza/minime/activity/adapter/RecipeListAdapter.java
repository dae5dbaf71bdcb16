/*
 * Feeds a grid-like list in which each row holds four recipe cells, and each row item is a list of
 * four indexes into the shared recipe data, with a negative index meaning an empty cell. On first
 * use getView inflates a row and its four cell layouts and caches them in a ViewHolder. On every
 * bind it clears each column and lets makeRecipeItem rebuild the cell from the recipe's disptype
 * and category. Pixel sizes, the label animation and the blink animation are all derived once in
 * the constructor from the screen width. When one of the last five rows is bound and the recipe
 * list's rowno has risen above the last value seen, the next page is requested from the activity,
 * and addData merges it into the same list.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.recipe.RecipeM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class RecipeListAdapter extends BaseAdapter {
	private ImageCacheManager iconImageManager;

	/**
	 * Holds the four cell holders of one row, and is stored as the row view's tag so recycled rows
	 * skip the findViewById calls.
	 */
	public class ViewHolder {

		public class RecipeItem {
			public FrameLayout layRecipeItemCol;
			public LinearLayout layRecipeItem;
			public FrameLayout layRecipeIconBgi;
			public TextView txtRecipeItemLevel;
			public FrameLayout layRecipeGetLabel;
			public FrameLayout layRecipeGetEffect;
			public ImageView imgRecipeCategorySub;
			public TextView txtRecipeItemNo;
			public ImageView imgRecipeGetEffect;
			public ImageView imgRecipeCategory;
			public RelativeLayout imgRecipeCategoryDigi;
			public FrameLayout layRecipeItemFog;
		}

		/**
		 * Always has four entries, one per column, and index i matches the column id offset i.
		 */
		public RecipeItem[] recipeItem;

	}

	/**
	 * One entry per row, each a list of recipe indexes into recipes.datas; getView reads positions
	 * 0 to 3, so each list needs at least four entries.
	 */
	private List<List> items;
	private LayoutInflater inflater;
	/**
	 * Example: a 720 px wide screen gives an icon of 720 * 0.23 = 165.6, truncated to 165 px.
	 */
	public static final double ICON_SIZE_RATE = 0.23;

	int iconsize;
	int thumbsize_x;
	int thumbsize_y;
	int categorythumbsize;
	int x_px;
	int getlabel_width;
	int getlabel_height;
	int subcatsize;
	Animation aniblinkbg;

	Activity context;

	FrameLayout.LayoutParams category_icon_lp;
	FrameLayout.LayoutParams cook_icon_lp;
	AnimationSet getlabelanim;

	/**
	 * The rowno at the last page request; starting at -1 lets the first request go out once rowno
	 * is 0 or more.
	 */
	long showedRowno = -1;
	private RecipeM.RecipePublicList recipes = null;
	private RecipeActivity activity;

	public RecipeListAdapter(Activity context,
			ImageCacheManager iconImageManager, RecipeM.RecipePublicList recipes,
			RecipeActivity activity) {
		this.context = context;
		this.items = new ArrayList<List>();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.iconImageManager = iconImageManager;

		iconsize = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * ICON_SIZE_RATE);
		thumbsize_x = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * ICON_SIZE_RATE);
		// Slightly shorter than wide: 720 * 0.23 * 0.88 = 145.7, so 145 px.
		thumbsize_y = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * ICON_SIZE_RATE * 0.88);
		categorythumbsize = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.15);
		getlabel_width = iconsize;
		// With a 165 px icon the label is 165 / 4.5 = 36.67, truncated to 36 px high.
		getlabel_height = (int) (getlabel_width / 4.5);
		subcatsize = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.075);

		category_icon_lp = new FrameLayout.LayoutParams(categorythumbsize,
				categorythumbsize, Gravity.CENTER);
		cook_icon_lp = new FrameLayout.LayoutParams(thumbsize_x, thumbsize_y,
				Gravity.CENTER);

		// Turns the label around its own centre; a zero duration with fill-after applies the turn
		// at once and keeps it, so the label rests as a diagonal ribbon.
		RotateAnimation rotate = new RotateAnimation(0, -45, getlabel_width / 2,
				getlabel_height / 2);
		rotate.setDuration(0);
		rotate.setFillAfter(true);

		// Moves the label's centre toward iconsize / 5 from the top-left corner: with 165 and 36
		// this is 33 - 82 = -49 in x and 33 - 18 = 15 in y.
		TranslateAnimation move = new TranslateAnimation(0,
				(iconsize / 5) - getlabel_width / 2, 0, (iconsize / 5)
						- getlabel_height / 2);
		move.setDuration(0);
		move.setStartOffset(0);
		move.setFillAfter(true);

		// A single set that shares its interpolator and is reused for every cell that shows a
		// label.
		getlabelanim = new AnimationSet(true);
		getlabelanim.addAnimation(rotate);
		getlabelanim.addAnimation(move);
		getlabelanim.setFillAfter(true);

		aniblinkbg = AnimationUtils.loadAnimation(context, R.anim.anim_blink);

		// Kept by reference, so addData grows this same object and the row indexes keep pointing
		// into its datas.
		this.recipes = recipes;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// Counts rows, not recipes; each row carries up to four recipes.
		return this.items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int pos) {
		// Out-of-range or missing rows give null, and getView then returns the view without
		// binding it.
		if (this.items != null && pos >= 0 && pos < this.items.size()) {
			return (List<Integer>) this.items.get(pos);
		}
		return null;
	}

	/**
	 * Appends a row of four indexes; this method sends no change notification.
	 */
	public void add(List<Integer> arrPicknoInfo) {
		this.items.add(arrPicknoInfo);
	}

	/**
	 * Merges a fetched page into the held list; rows that point at the new recipes still have to
	 * be added through add.
	 */
	public void addData(RecipeM.RecipePublicList recipes) {
		this.recipes.addData(recipes);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// First use of this row view: build the four cells, size them from the screen width and
		// cache them.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.itm_recipe_row, null);

			holder = new ViewHolder();
			holder.recipeItem = new ViewHolder.RecipeItem[4];

			for (int i = 0; i < 4; i++) {
				ViewHolder.RecipeItem recipeItem = holder.new RecipeItem();
				holder.recipeItem[i] = recipeItem;
				// Depends on the four column ids being consecutive, so that col_0 + i reaches
				// columns 1 to 3.
				recipeItem.layRecipeItemCol = (FrameLayout) convertView
						.findViewById(R.id.i_lay_recipe_item_col_0 + i);
				// Each cell is inflated detached and is attached to its column on every bind.
				recipeItem.layRecipeItem = (LinearLayout) this.inflater.inflate(
						R.layout.itm_recipe_item, null);

				recipeItem.layRecipeIconBgi = (FrameLayout) recipeItem.layRecipeItem
						.findViewById(R.id.i_lay_recipe_icon_bgi);

				recipeItem.txtRecipeItemLevel = (TextView) recipeItem.layRecipeItem
						.findViewById(R.id.i_txt_recipe_item_level);

				recipeItem.layRecipeGetLabel = (FrameLayout) recipeItem.layRecipeItem
						.findViewById(R.id.i_lay_recipe_get_label);

				recipeItem.layRecipeGetEffect = (FrameLayout) recipeItem.layRecipeItem
						.findViewById(R.id.i_lay_recipe_get_effect);

				recipeItem.imgRecipeCategorySub = (ImageView) recipeItem.layRecipeItem
						.findViewById(R.id.i_img_recipe_category_sub);

				recipeItem.imgRecipeCategory = (ImageView) recipeItem.layRecipeItem
						.findViewById(R.id.i_img_recipe_category);

				recipeItem.imgRecipeCategoryDigi = (RelativeLayout) recipeItem.layRecipeItem
						.findViewById(R.id.i_lay_stomachpoint_number);

				recipeItem.layRecipeItemFog = (FrameLayout) recipeItem.layRecipeItem
						.findViewById(R.id.i_lay_recipe_item_fog);

				recipeItem.txtRecipeItemNo = (TextView) recipeItem.layRecipeItem
						.findViewById(R.id.i_txt_recipe_item_no);

				recipeItem.imgRecipeGetEffect = (ImageView) recipeItem.layRecipeItem
						.findViewById(R.id.i_img_recipe_get_effect);

				LinearLayout.LayoutParams pLinLay = (LinearLayout.LayoutParams) recipeItem.layRecipeIconBgi
						.getLayoutParams();
				// Square icon background of iconsize on each side.
				pLinLay.width = pLinLay.height = iconsize;

				// Top margin is screenWidth / 48, for example 720 / 48 = 15 px.
				pLinLay.setMargins(0, PC_Variables
						.getDisplayMetrics(context).screenWidth / 48, 0, 0);
				recipeItem.layRecipeIconBgi.setLayoutParams(pLinLay);

				FrameLayout.LayoutParams pFraLay = (FrameLayout.LayoutParams) recipeItem.txtRecipeItemLevel
						.getLayoutParams();
				pFraLay.width = getlabel_width;
				pFraLay.height = getlabel_height;
				recipeItem.txtRecipeItemLevel.setLayoutParams(pFraLay);

				// Text scales from a 640 px baseline: 24 px at 640 wide, 27 px at 720 wide.
				recipeItem.txtRecipeItemLevel.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int) (PC_Variables.getDisplayMetrics(context).screenWidth * (1.0 / 640)
								* 24));
				// Hidden by default; makeRecipeItem shows them according to disptype.
				recipeItem.layRecipeGetLabel.setVisibility(View.GONE);
				recipeItem.layRecipeGetEffect.setVisibility(View.GONE);

				recipeItem.txtRecipeItemNo.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int) (PC_Variables.getDisplayMetrics(context).screenWidth * (1.0 / 640)
								* 24));
				// All cells share the activity's click listener.
				recipeItem.layRecipeItem
						.setOnClickListener(this.activity.recipeOnClickListener);
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		@SuppressWarnings("unchecked")
		List<Integer> pickInfos = (List<Integer>) getItem(position);

		if (pickInfos == null)
			return convertView;
		// Each bind detaches the previous cell and clears the category image and digits, so a
		// recycled cell never keeps the last recipe's picture.
		for (int i = 0; i < 4; i++) {
			holder.recipeItem[i].layRecipeItemCol.removeAllViews();
			holder.recipeItem[i].imgRecipeCategory.setImageDrawable(null);
			holder.recipeItem[i].imgRecipeCategoryDigi.setVisibility(View.GONE);
			LinearLayout layRecipeItem = makeRecipeItem(pickInfos.get(i),
					holder.recipeItem[i]);
			holder.recipeItem[i].layRecipeItemCol.addView(layRecipeItem);
		}

		// 리스트 페이지 로딩
		if (recipes.rowno > showedRowno && position >= getCount() - 5) {
			// Records rowno before the request, so binding the final rows again cannot trigger
			// another fetch until rowno changes; with 20 rows this fires from position 15 on.
			showedRowno = recipes.rowno;
			this.activity.getNewRecipeListJson();
		}

		return convertView;
	}

	/**
	 * Fills one cell for the recipe at pickno and returns the cell layout so that getView can add
	 * it to the column.
	 */
	LinearLayout makeRecipeItem(int pickno, ViewHolder.RecipeItem recipeItem) {
		LinearLayout layRecipeItem = recipeItem.layRecipeItem;

		// A negative index marks an empty slot; the cell is hidden but still returned, so the
		// column layout stays the same.
		if (pickno < 0) {
			layRecipeItem.setVisibility(View.GONE);
			return layRecipeItem;
		}

		layRecipeItem.setVisibility(View.VISIBLE);

		// pickno must be a valid index into recipes.datas, or this throws.
		RecipeM.RecipeList recipe = recipes.datas.get(pickno);

		// disptype 1, 3 and 4 show no ribbon label; every other value shows the rotated label.
		if (recipe.disptype == 1 || recipe.disptype == 3
				|| recipe.disptype == 4 ) {
			recipeItem.imgRecipeGetEffect.clearAnimation();
			recipeItem.layRecipeGetLabel.setVisibility(View.GONE);
			recipeItem.layRecipeGetEffect.setVisibility(View.GONE);
		} else {
			recipeItem.txtRecipeItemLevel.startAnimation(getlabelanim);
			recipeItem.layRecipeGetLabel.setVisibility(View.VISIBLE);
			// Set to 1 when the label reads the "get" text, which turns on the blinking effect.
			int blink = 0;

			// disptype 2: a locked recipe shows its needed level at 24 px, and an unlocked one
			// shows the get text at 22 px and blinks.
			if ( recipe.disptype == 2) {
				if ( recipe.islock ) {
					recipeItem.txtRecipeItemLevel.setTextSize(
							TypedValue.COMPLEX_UNIT_PX,
							(int) (PC_Variables.getDisplayMetrics(context).screenWidth * (1.0 / 640) * 24));
					recipeItem.txtRecipeItemLevel.setText("Lv."
							+ recipe.needlevel);
				} else {
					recipeItem
							.txtRecipeItemLevel
							.setTextSize(
									TypedValue.COMPLEX_UNIT_PX,
									(int) (PC_Variables.getDisplayMetrics(context).screenWidth
											* (1.0 / 640) * 22));
					recipeItem.txtRecipeItemLevel.setText(R.string.l_recipe_get);
					blink = 1;
				}
			} else if ( recipe.disptype == 5 ) {
				recipeItem.txtRecipeItemLevel.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						(int) (PC_Variables.getDisplayMetrics(context).screenWidth * (1.0 / 640) * 22));
				recipeItem.txtRecipeItemLevel.setText(R.string.l_recipe_get);
				blink = 1;
			}

			if (blink == 1) {
				recipeItem.imgRecipeGetEffect.startAnimation(aniblinkbg);
				recipeItem.layRecipeGetEffect.setVisibility(View.VISIBLE);
				// Tiles the effect background instead of stretching it.
				RecipeListAdapter.fixBackgroundRepeat(recipeItem.imgRecipeGetEffect);
			} else {
				recipeItem.imgRecipeGetEffect.clearAnimation();
				recipeItem.layRecipeGetEffect.setVisibility(View.GONE);
			}
		}

		// disptype 3 and 4 get a category-coloured background and sub-icon; other category values
		// fall back to the plain background with the sub-icon hidden.
		if (recipe.disptype == 3 || recipe.disptype == 4 ) {
			switch (recipe.category) {
				case 10: {
					recipeItem.layRecipeIconBgi
							.setBackgroundResource(R.drawable.bgi_recipe_item_icon_ct1_x);
					recipeItem.imgRecipeCategorySub
							.setImageResource(R.drawable.cook_cat_1_2x);
					recipeItem.imgRecipeCategorySub.setVisibility(View.VISIBLE);

					break;
				}
				case 20: {
					recipeItem.layRecipeIconBgi
							.setBackgroundResource(R.drawable.bgi_recipe_item_icon_ct2_x);
					recipeItem.imgRecipeCategorySub
							.setImageResource(R.drawable.cook_cat_2_2x);
					recipeItem.imgRecipeCategorySub.setVisibility(View.VISIBLE);

					break;
				}
				case 30: {
					recipeItem.layRecipeIconBgi
							.setBackgroundResource(R.drawable.bgi_recipe_item_icon_ct3_x);
					recipeItem.imgRecipeCategorySub
							.setImageResource(R.drawable.cook_cat_3_2x);
					recipeItem.imgRecipeCategorySub.setVisibility(View.VISIBLE);

					break;
				}
				case 40: {
					recipeItem.layRecipeIconBgi
							.setBackgroundResource(R.drawable.bgi_recipe_item_icon_ct4_x);
					recipeItem.imgRecipeCategorySub
							.setImageResource(R.drawable.cook_cat_4_2x);
					recipeItem.imgRecipeCategorySub.setVisibility(View.VISIBLE);

					break;
				}
				case 50: {
					recipeItem.layRecipeIconBgi
							.setBackgroundResource(R.drawable.bgi_recipe_item_icon_ct5_x);
					recipeItem.imgRecipeCategorySub
							.setImageResource(R.drawable.cook_cat_5_2x);
					recipeItem.imgRecipeCategorySub.setVisibility(View.VISIBLE);

					break;
				}
				default:
					recipeItem.layRecipeIconBgi
							.setBackgroundResource(R.drawable.bgi_recipe_item_icon_x);
					recipeItem.imgRecipeCategorySub.setVisibility(View.INVISIBLE);
			}
		} else {
			// Plain background with a category image at category size; a category outside 10 to 50
			// leaves the image empty after the reset in getView.
			recipeItem.layRecipeIconBgi
					.setBackgroundResource(R.drawable.bgi_recipe_item_icon_x);
			recipeItem.imgRecipeCategorySub.setVisibility(View.INVISIBLE);

			switch (recipe.category) {
				case 10:
					recipeItem.imgRecipeCategory
							.setImageResource(R.drawable.cook_9_1_2x);
					break;
				case 20:
					recipeItem.imgRecipeCategory
							.setImageResource(R.drawable.cook_9_2_2x);
					break;
				case 30:
					recipeItem.imgRecipeCategory
							.setImageResource(R.drawable.cook_9_3_2x);
					break;
				case 40:
					recipeItem.imgRecipeCategory
							.setImageResource(R.drawable.cook_9_4_2x);
					break;
				case 50:
					recipeItem.imgRecipeCategory
							.setImageResource(R.drawable.cook_9_5_2x);
					break;
			}
			recipeItem.imgRecipeCategory.setLayoutParams(category_icon_lp);

		}
		// For disptype 3 and 4 the recipe's own image is loaded from the local cache and shown at
		// cook size, replacing the category image.
		if (recipe.disptype == 3 || recipe.disptype == 4 ) {
			String iconPath;
			iconPath = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(recipe.fname);
			if (iconPath != null) {
				this.iconImageManager.findFromLocal(this.context, iconPath, recipeItem.imgRecipeCategory);
				recipeItem.imgRecipeCategory.setLayoutParams(cook_icon_lp);

				// Digits are shown only for a positive stomachpoint; zero or a negative value
				// hides them.
				if ( recipe.stomachpoint > 0 ) {
					recipeItem.imgRecipeCategoryDigi.setVisibility(View.VISIBLE);

					ImageUtil.digitToImage(this.context,recipeItem.imgRecipeCategoryDigi,recipe.stomachpoint);
				} else {
					recipeItem.imgRecipeCategoryDigi.setVisibility(View.GONE);
				}
			}else{
				// With no image path the cell shows no picture and no digits.
				recipeItem.imgRecipeCategory.setImageDrawable(null);
				recipeItem.imgRecipeCategoryDigi.setVisibility(View.GONE);
			}
		}

		// The fog overlay appears only for disptype 3.
		if (recipe.disptype == 3) {

			recipeItem.layRecipeItemFog.setVisibility(View.VISIBLE);
		} else {
			recipeItem.layRecipeItemFog.setVisibility(View.GONE);
		}
		recipeItem.txtRecipeItemNo.setText("No." + recipe.order);

		// Tag format is tag_recipe_item-<pickno>-<itemno>, for example pickno 7 and itemno 1203
		// give "tag_recipe_item-7-1203".
		layRecipeItem.setTag("tag_recipe_item-" + pickno + "-"
				+ recipe.itemno);
		return layRecipeItem;
	}

	/**
	 * Sets a bitmap background to repeat in both directions; the call does nothing when the
	 * background is missing or is not a BitmapDrawable.
	 */
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg != null) {
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}
}
