/*
 * Shows recipe dishes in a grid built from list rows of four cells each. Each row is a list of
 * indexes into the shared dish list, and makeCookItem turns one index into a filled cell or a
 * blank one. getView builds the four cells once per recycled row, sizing them from the screen
 * width and wiring the activity's click listener. On every bind it re-attaches and refills the
 * cells. When the list is shown near its end, it asks the activity for the next page once per dish
 * rowno.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.food.FoodM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class CookListAdapter extends BaseAdapter 
{
	private final Activity context;
	/**
	 * Each row is a list of four Integer indexes into dishes.datas, one per column, and a negative
	 * index marks an empty cell; rows only ever grow through add.
	 */
	private List<List> items;
	private LayoutInflater inflater;
	private RecipeActivity activity;
	
	private ImageCacheManager iconImageManager;
	/**
	 * Icon and thumbnail sizes are fractions of screen width: on a 640 px wide screen iconsize and
	 * thumbsize_x are 147 (640 × 0.23 = 147.2) and thumbsize_y is 129 (147.2 × 0.88 = 129.5),
	 * truncated by the int casts.
	 */
	int iconsize;
	int thumbsize_x;
	int thumbsize_y;
	private FoodM.DishPublicList dishes = null;
	/**
	 * Holds the dishes rowno at the last page request; starting at -1 means any non-negative rowno
	 * counts as not yet requested, and setting it before the request keeps further scrolling from
	 * asking again for the same rowno.
	 */
	long showedRowno = -1;
	
	public CookListAdapter(final Activity context, ImageCacheManager iconImageManager, FoodM.DishPublicList dishes, RecipeActivity activity) 
	{
		super();
		this.context = context;
		this.items = new ArrayList<List>();
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager = iconImageManager;
		this.iconsize = (int)((double)PC_Variables.getDisplayMetrics(context).screenWidth * 0.23);
		this.thumbsize_x = (int)((double)PC_Variables.getDisplayMetrics(context).screenWidth * 0.23);
		this.thumbsize_y = (int)((double)PC_Variables.getDisplayMetrics(context).screenWidth * 0.23 * 0.88);
		
		this.dishes = dishes;
		this.activity = activity;
	}
	
	@Override
	public int getCount() 
	{
		if (this.items == null || this.items.isEmpty()) return 0;
		return this.items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if (this.items == null || this.items.isEmpty() || this.items.size() < position)	return null;
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	public class ViewHolder 
	{ 
		public class CookItem 
		{ 
			public LinearLayout layCookItem;
			public FrameLayout layCookItemCol;
			public FrameLayout layRecipeStockItemBg;
			public FrameLayout layRecipeStockItemNum;
			public FrameLayout layRecipeStockItemImg;
			public TextView txtRecipeStockItemNum;
			public ImageView imgRecipeStockItemImg;
			public RelativeLayout imgRecipeCategoryDigi;
		}
		public CookItem[] cookItem;
	}
	
	public void add(List<Integer> cookRow)
	{
		items.add(cookRow);
	}
	
	/**
	 * Merges the next page into the same DishPublicList that makeCookItem reads by index, so rows
	 * added afterwards can point at the new entries.
	 */
	public void addData(FoodM.DishPublicList dpList)
	{
		dishes.addData(dpList);
	}

	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		ViewHolder mHolder;
		if (convertView == null) 
		{ 
			convertView = inflater.inflate(R.layout.itm_recipe_row, null);
			mHolder = new ViewHolder();
			// Every row holds exactly four cells, and the bind loop reads itemList.get(0) to
			// get(3), so each row passed to add needs at least four entries.
			mHolder.cookItem = new ViewHolder.CookItem[4];
			
			for (int i = 0; i < 4; i++)
			{
				mHolder.cookItem[i] = mHolder.new CookItem();
				// Column frames are found by adding i to the first column id, which relies on the
				// four column ids being consecutive.
				mHolder.cookItem[i].layCookItemCol = (FrameLayout)convertView.findViewById(R.id.r_lay_recipe_stock_row_item_1+i);				
				// The cell layout is inflated without a parent and kept in the holder; it is
				// attached to its column later, on every bind.
				mHolder.cookItem[i].layCookItem = (LinearLayout)inflater.inflate(R.layout.ico_recipe_stock_item_x, null);

				mHolder.cookItem[i].layRecipeStockItemBg = (FrameLayout)mHolder.cookItem[i].layCookItem.findViewById(R.id.i_lay_recipe_stock_item_bg); 
				mHolder.cookItem[i].layRecipeStockItemNum = (FrameLayout)mHolder.cookItem[i].layCookItem.findViewById(R.id.i_lay_recipe_stock_item_num); 
				mHolder.cookItem[i].layRecipeStockItemImg = (FrameLayout)mHolder.cookItem[i].layCookItem.findViewById(R.id.i_lay_recipe_stock_item_img); 
				mHolder.cookItem[i].txtRecipeStockItemNum = (TextView)mHolder.cookItem[i].layCookItem.findViewById(R.id.i_txt_recipe_stock_item_num); 
				mHolder.cookItem[i].imgRecipeStockItemImg = (ImageView)mHolder.cookItem[i].layCookItem.findViewById(R.id.i_img_recipe_stock_item_img); 
				mHolder.cookItem[i].imgRecipeCategoryDigi = (RelativeLayout)mHolder.cookItem[i].layCookItem.findViewById(R.id.i_lay_stomachpoint_number);
				
				//// linear layout x 값 설정
				LinearLayout.LayoutParams lparamItemBg = (LinearLayout.LayoutParams)mHolder.cookItem[i].layRecipeStockItemBg.getLayoutParams();
				lparamItemBg.height = this.iconsize;
				mHolder.cookItem[i].layRecipeStockItemBg.setLayoutParams(lparamItemBg);				
				
				LinearLayout.LayoutParams lparamItemNum = (LinearLayout.LayoutParams)mHolder.cookItem[i].layRecipeStockItemNum.getLayoutParams();
				lparamItemNum.height = (int)((double)PC_Variables.getDisplayMetrics(context).screenWidth * 0.047);
				mHolder.cookItem[i].layRecipeStockItemNum.setLayoutParams(lparamItemNum);
				
				//// frame layout x 값 설정
				FrameLayout.LayoutParams flparamItemImg = (FrameLayout.LayoutParams)mHolder.cookItem[i].layRecipeStockItemImg.getLayoutParams();
				flparamItemImg.width = iconsize;
				flparamItemImg.height = iconsize;
				mHolder.cookItem[i].layRecipeStockItemImg.setLayoutParams(flparamItemImg);
				
				// Text size in pixels scales with width: 0.0015625 × 24 is 24/640, so a 640 px
				// screen gives 24 px and a 1080 px screen gives 40 px (40.5 truncated).
				mHolder.cookItem[i].txtRecipeStockItemNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)PC_Variables.getDisplayMetrics(context).screenWidth * 0.0015625 * 24));
				
				FrameLayout.LayoutParams flparamItemImage = (FrameLayout.LayoutParams)mHolder.cookItem[i].imgRecipeStockItemImg.getLayoutParams();
				flparamItemImage.width = thumbsize_x;
				flparamItemImage.height = thumbsize_y;
				flparamItemImage.setMargins(0, (int)((double)PC_Variables.getDisplayMetrics(context).screenWidth*0.02), 0, 0);
				mHolder.cookItem[i].imgRecipeStockItemImg.setLayoutParams(flparamItemImage);
				
				// One shared listener from the activity serves every cell, so it can tell cells
				// apart only through the tag that makeCookItem sets.
				mHolder.cookItem[i].layCookItem.setOnClickListener(activity.cookOnClickListener);
			}
			
			convertView.setTag(mHolder); 
		}
		else
		{
			mHolder = (ViewHolder) convertView.getTag(); 
		}
		
		List itemList = this.items.get(position);
		for (int i = 0; i < 4; i++)
		{
			// The cell layout is still this column's child from the previous bind; removing it
			// first is needed because addView rejects a view that already has a parent.
			mHolder.cookItem[i].layCookItemCol.removeAllViews();
			LinearLayout itemLay = makeCookItem((Integer)itemList.get(i), mHolder.cookItem[i]);			
			mHolder.cookItem[i].layCookItemCol.addView(itemLay);
		}
		
		// Asks for the next page when a row within five of the end is bound and this rowno has not
		// been requested yet: with 20 rows, binding position 15 or later triggers it.
		if (dishes.rowno > showedRowno)
		{
			if (position >= this.getCount() - 5)
			{
				showedRowno = dishes.rowno;
				this.activity.getNewCookListJson();
			}
		}
		
		return convertView;
    }
	
	LinearLayout makeCookItem(int pos, ViewHolder.CookItem sholder)
	{		
		// A negative index leaves a blank cell with the count and stomach-point digits hidden, the
		// image cleared and the tag null, so a click on it carries no dish.
		if (pos < 0)
		{
			sholder.txtRecipeStockItemNum.setVisibility(View.GONE);	
			sholder.layCookItem.setTag(null);
			sholder.imgRecipeStockItemImg.setImageBitmap(null);
			sholder.imgRecipeCategoryDigi.setVisibility(View.GONE);
			return sholder.layCookItem;
		}
		final String numSuf = context.getResources().getString(R.string.l_recipe_item_num_suf);
		
		FoodM.DishList dishInfo = this.dishes.datas.get(pos);

		// The stomach-point digits appear only when an image path exists and the point is
		// positive; otherwise they stay hidden, including when the path is null.
		String iconPath = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(dishInfo.fname);
		if (iconPath != null) 
		{
			DebugManager.printLog("------------- cookListAdapter ... path - " + iconPath);
			iconImageManager.findFromLocal(activity, iconPath, sholder.imgRecipeStockItemImg);
			if (dishInfo.stomachpoint > 0)
			{
				sholder.imgRecipeCategoryDigi.setVisibility(View.VISIBLE);
				ImageUtil.digitToImage(context, sholder.imgRecipeCategoryDigi, dishInfo.stomachpoint);
			}
			else
			{
				sholder.imgRecipeCategoryDigi.setVisibility(View.GONE);
			}
		}
		else
		{
			sholder.imgRecipeCategoryDigi.setVisibility(View.GONE);
		}	
		
	    sholder.txtRecipeStockItemNum.setText(numSuf + " " + dishInfo.count);
		sholder.txtRecipeStockItemNum.setVisibility(View.VISIBLE);
		
		// The tag carries the list index and the item number; for example pos 3 with itemno 57
		// gives tag_cook_item-3-57.
		sholder.layCookItem.setTag("tag_cook_item-" + pos + "-" + dishInfo.itemno);
		return sholder.layCookItem;
	}
}
