/*
 * Shows ingredients four per grid row; each list entry is a row of four indexes into
 * ingredients.datas. Each bind rebuilds the four cells, filling a cell from its ingredient or
 * blanking it when the index is negative. Every size is derived from screen width. When a bind
 * lands within the last five rows and ingredients.rowno has moved past showedRowno, the adapter
 * asks RecipeActivity to fetch more. New rows arrive through add, and addData merges fetched data
 * into ingredients.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.food.FoodM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * 식재료 목록을 한 줄에 네 개씩 보여주는 그리드
 */
public class IngredientListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private final Activity context;
	/**
	 * Each entry holds four ingredient indexes for one grid row; a negative index marks an empty
	 * cell.
	 */
	private List<List> items;
	private ImageCacheManager iconImageManager;
	private FoodM.IngredientPublicList ingredients = null;
	private RecipeActivity activity;
	/**
	 * The ingredients.rowno for which a fetch was last requested; starting at -1 lets the first
	 * qualifying bind trigger a request.
	 */
	long showedRowno = -1;
	/**
	 * 23% of screen width, so a 720-pixel screen gives 165.
	 */
	int iconsize;
	int thumbsize_x;
	int thumbsize_y;
	
	public class ViewHolder
	{

		public class Item
		{
        	public FrameLayout   layItemCol;               // 아이템 칸
        	public LinearLayout  layItem;                  // 아이템 박스
        	public FrameLayout   layRecipeStockItemBg;     // 푸른색 박스 아이템 이미지 배경
        	public FrameLayout   layRecipeStockItemNum;    // 식재료 보유 수량 배경
        	public FrameLayout   layRecipeStockItemImg;    // 식재료 이미지 영역
        	public TextView      txtRecipeStockItemNum;    // 식재료 보유 수량 텍스트 
        	public ImageView     imgRecipeStockItemImg;    // 식재료 이미지 
		}
		public Item item[];
		
	}

	public IngredientListAdapter(Activity context, ImageCacheManager iconImageManager, 
			FoodM.IngredientPublicList ingredients, RecipeActivity _activity)
	{
		this.context = context;
		items = new ArrayList<List>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconImageManager = iconImageManager;
		
		//설미 따라 아이콘 사이즈 조절하기
    	iconsize = (int)(PC_Variables.getDisplayMetrics( context ).screenWidth * 0.23);
    	//보유한 인벤토리의 가로 사이즈 구하기
        int screenWidth = PC_Variables.getDisplayMetrics( context ).screenWidth;
    	
    	thumbsize_x = (int)(screenWidth*0.23);
    	// 88% of the icon width, so 720 × 0.23 × 0.88 = 145.7 becomes 145.
    	thumbsize_y = (int)((screenWidth*0.23)*0.88);
    	this.ingredients = ingredients;

    	this.activity = _activity;
	}

	public int getCount()
	{
		
		if( items == null )
			return 0;
		else
			return items.size();
	}

	public Object getItem(int position)
	{
        // A negative position or one past the end returns null.
        if( items != null && items.size() != 0 && position >= 0 && items.size() >= position+1 )
            return items.get( position );
        return null;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Each list must hold at least four entries, because getView reads indexes 0 to 3.
	 */
	public void add(List<Integer> list)
	{
		items.add(list);
	}
	
	
	public void addData(FoodM.IngredientPublicList data)
	{
		// Merges the data into ingredients but adds no grid rows; rows still come only through
		// add.
		ingredients.addData( data );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.itm_recipe_row, null);
						
			holder = new ViewHolder();
			holder.item = new ViewHolder.Item[4];
			
			for(int i = 0; i < 4; i++)
			{
				holder.item[i] = holder.new Item();
				// The column ids are computed as i_lay_item_col_0 + i, which relies on the four
				// column ids being consecutive.
				holder.item[i].layItemCol = (FrameLayout)convertView.findViewById( R.id.i_lay_item_col_0+i );
				
	   			// Each cell inflates its own item layout; it is attached to the column later, in
	   			// makeIngredienttem.
	   			holder.item[i].layItem = (LinearLayout)inflater.inflate(R.layout.ico_recipe_stock_item_x, null);
	        	holder.item[i].layRecipeStockItemBg = (FrameLayout)holder.item[i].layItem.findViewById( R.id.i_lay_recipe_stock_item_bg );
	        	holder.item[i].layRecipeStockItemNum = (FrameLayout)holder.item[i].layItem.findViewById( R.id.i_lay_recipe_stock_item_num );
	        	holder.item[i].layRecipeStockItemImg = (FrameLayout)holder.item[i].layItem.findViewById( R.id.i_lay_recipe_stock_item_img );
	        	holder.item[i].txtRecipeStockItemNum = (TextView)holder.item[i].layItem.findViewById( R.id.i_txt_recipe_stock_item_num );
	        	holder.item[i].imgRecipeStockItemImg = (ImageView)holder.item[i].layItem.findViewById( R.id.i_img_recipe_stock_item_img );
	        	
	        	LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)holder.item[i].layRecipeStockItemBg.getLayoutParams();
	        	llp.height = iconsize;
	        	holder.item[i].layRecipeStockItemBg.setLayoutParams( llp );

	        	llp = (LinearLayout.LayoutParams)holder.item[i].layRecipeStockItemNum.getLayoutParams();
	        	// The count strip is 4.7% of screen width, or 33 pixels at 720 pixels.
	        	llp.height = (int)((PC_Variables.getDisplayMetrics( context ).screenWidth) * 0.047 );
	        	holder.item[i].layRecipeStockItemNum.setLayoutParams( llp );

	        	FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)holder.item[i].layRecipeStockItemImg.getLayoutParams();
	        	flp.height = flp.width = iconsize;
	        	holder.item[i].layRecipeStockItemImg.setLayoutParams( flp );

	        	// 0.0015625 is 1/640, so this scales 24 design pixels; unit 0 means pixels, giving
	        	// 27 at 720 pixels wide.
	        	holder.item[i].txtRecipeStockItemNum.setTextSize( 0, (int)(PC_Variables.getDisplayMetrics( context ).screenWidth * 0.0015625 * 24) );

	    		flp = (FrameLayout.LayoutParams)holder.item[i].imgRecipeStockItemImg.getLayoutParams();
	    		flp.width = thumbsize_x;
	    		flp.height = thumbsize_y;
            	flp.setMargins( 0, (int)(PC_Variables.getDisplayMetrics( context ).screenWidth * 0.02), 0, 0 );
	    		holder.item[i].imgRecipeStockItemImg.setLayoutParams( flp );
	    		
	    		// Each cell shares the activity's listener, which can tell cells apart by the tag
	    		// set in makeIngredienttem.
	    		holder.item[i].layItem.setOnClickListener( activity.ingredientOnClickListener );
			}
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
        // A null row keeps whatever the recycled view last showed.
        List<Integer> list = items.get(position);
        if( list == null )
            return( convertView );

		// 네개 칸을 다 돌린다.
		for(int i = 0; i < 4; i++)
		{
			// Clearing the column before adding the cell's layItem again avoids adding a view that
			// already has a parent.
			holder.item[i].layItemCol.removeAllViews();
			LinearLayout llTem =  makeIngredienttem(list.get(i), holder.item[i]);
			holder.item[i].layItemCol.addView(llTem);
		}

        // 최근 보여지는 이미지가 가장 마지막 5개 이내라면 다음 데이터를 서버에서 읽어들인다.
        if( ingredients.rowno > showedRowno && position >= getCount() - 5 )
        {
            showedRowno = ingredients.rowno;
            activity.getNewIngredientListJson();
        }

        return convertView;
	}

	
	 LinearLayout makeIngredienttem(int idx, ViewHolder.Item item)
	 {
		 // An empty cell hides the count, clears the image and sets a null tag for the click
		 // listener.
		 if( idx < 0 )
		 {
       		 item.txtRecipeStockItemNum.setVisibility( View.GONE );
       		 item.layItem.setTag( null );
       		 item.imgRecipeStockItemImg.setImageBitmap( null );
			 return item.layItem;
		 }


    	 String s = context.getResources().getString( R.string.l_recipe_item_num_suf );

    	 // idx must be a valid position in ingredients.datas.
    	 FoodM.IngredientList data = ingredients.datas.get( idx );

		 String filePath = PC_ItemFolderPolicy.objectImagePathWithName(data.fname);
    	if( filePath!=null )
    	{
    		iconImageManager.findFromLocal(this.context, filePath, item.imgRecipeStockItemImg);
    	}
    	item.txtRecipeStockItemNum.setText( s + " " + data.count );
    	item.txtRecipeStockItemNum.setVisibility( View.VISIBLE );
    	// The tag encodes the index and item number; index 3 with itemno 1201 gives
    	// "tag_ingredient_item-3-1201".
    	item.layItem.setTag( "tag_ingredient_item-" + idx + "-" + data.itemno );

		return item.layItem;
	 }
	
	
	
}
