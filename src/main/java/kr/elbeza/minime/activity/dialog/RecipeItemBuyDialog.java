/*
 * Shows a purchase popup for one recipe item, lets the user choose a quantity, and passes the
 * order to a shopping-list screen. prepare reads the item's values from a Bundle into fields and
 * sets the quantity cap: 10 for food, 1 for anything else. onAttachedToWindow then builds the
 * framed background, scales the views to the screen width, and fills in the icon, name and total
 * price. The minus and plus listeners keep buynum within 1..max_buynum and refresh the count and
 * total. The buy listener turns the chosen quantity into shopping entries, starts
 * CommonListActivity for a result from the owner activity, and closes the dialog.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class RecipeItemBuyDialog extends AbstractCommonDialog
{
	// 구매할 수 있는 음식 개수
	private static final int MAX_BUY_FOOD_NUM = 10;
    /**
     * Any type other than "food" gets this cap, so the plus button never moves such an item past
     * one unit.
     */
    private static final int MAX_BUY_COOKER_NUM = 1;

	/**
	 * prepare reads each of these keys from its Bundle; the int values default to 0 when a key is
	 * absent.
	 */
	public static final String DATA_NAME = "recipeitembuy_name";
	public static final String DATA_ID = "recipeitembuy_id";
	public static final String DATA_PRICE = "recipeitembuy_price";	
	public static final String DATA_TYPE = "recipeitembuy_type";
	public static final String DATA_OWNNUM = "recipeitembuy_ownnum";
	public static final String DATA_ITEMTYPE = "recipeitembuy_itemtype";
	
	/**
	 * Rebuilt on every buy tap, with one entry per unit bought, and then handed to the list
	 * activity as an extra.
	 */
	private ArrayList<CommonItemM> shoppingList = new ArrayList<CommonItemM>();
	String name = "";
	int id = 0;
	int price = 0;
	String type = "";
	int ownnum = 0;
	String itemtype = "";
	/**
	 * Chosen quantity; prepare resets it to 1 and the two stepper listeners keep it between 1 and
	 * max_buynum.
	 */
	int buynum = 1;
	int max_buynum = 1;

	/**
	 * Context passed to the constructor; it is the origin of the purchase Intent and is given to
	 * the image cache lookup.
	 */
	private Context dcontext;
	
    public RecipeItemBuyDialog(Context context) 
    {
        super(context);
        setContentView(R.layout.pop_recipe_buy_item);
        registerButtons(R.id.i_btn_close);
        setBackbuttonRefButton(R.id.i_btn_close);
        
        // The listener fields are assigned by their initializers before this constructor body
        // runs, so they are non-null when attached here.
        findViewById(R.id.i_btn_itemnum_dec).setOnClickListener(decButtonListener);
        findViewById(R.id.i_btn_itemnum_inc).setOnClickListener(incButtonListener);
        findViewById(R.id.i_btn_itembuy).setOnClickListener(buyButtonListener);
        
        dcontext = context;
    }
    
    private View.OnClickListener decButtonListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			if(buynum<=1) return;  // 1개 아래로는 안됨 
			
			// The total is recomputed from the unit price rather than adjusted; with price 150,
			// going from 3 to 2 shows 300.
			buynum--;
			((TextView)findViewById(R.id.i_txt_buy_num)).setText(""+buynum);
			((TextView)findViewById(R.id.i_txt_item_price)).setText(""+price*buynum);
		}
	};
	
	private View.OnClickListener incButtonListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			if(buynum >= max_buynum) return;  // 음식은 10개 이상 못 시킴
			
			// For non-food items max_buynum is 1, so the guard above returns before reaching this
			// line; for food at price 150, going from 2 to 3 shows 450.
			buynum++;
			((TextView)findViewById(R.id.i_txt_buy_num)).setText(""+buynum);
			((TextView)findViewById(R.id.i_txt_item_price)).setText(""+price*buynum);
		}
	};
	

	
	private View.OnClickListener buyButtonListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			// Clearing is needed because the list outlives a dismiss and prepare does not empty
			// it, so a later purchase would otherwise carry old entries.
			shoppingList.clear();
			
			Intent in = new Intent(dcontext, CommonListActivity.class);
	    	boolean is_food = false;

	    	// The food flag goes along as the "ba_shop_is_food" extra, so the list screen receives
	    	// the same food/other split that set the quantity cap.
	    	if(type.equals("food")) is_food = true;
	    	
	    	for (int i = 0; i < buynum; i++) { // 쿠커의 경우 개수가 1개로 고정
	    		// Each unit becomes its own entry with identical values; buying 3 of item 42 adds
	    		// three entries, all with itemno 42, pre-checked, btype "R" and newyn "N".
	    		CommonItemM d = new CommonItemM();
	    		d.count = ownnum; // count는 보유 아이템 개수
	    		d.price = price;
	    		d.ui_checked = true;
	    		d.itemno = id;
	    		d.itemtype = itemtype; 
	    		d.btype = "R";
	    		d.itemname = name;
	    		d.newyn = "N";
		    	shoppingList.add(d);
	    	}
	    		    	
			// The list id selects the shopping-list mode of CommonListActivity, and the remaining
			// extras carry the entries and their shop settings.
			in.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SHOPPING_LIST);
			in.putExtra("ba_shopping_list", shoppingList);
			in.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
			in.putExtra("ba_shop_is_food", is_food);	
	    	in.putExtra("ba_shop_mode", true);
	    	
	    	// This relies on an owner activity being set on the dialog. The result comes back to
	    	// that activity under this request code, and the dialog closes right after the launch.
	    	getOwnerActivity().startActivityForResult(in, 37675); // 레시피 구매
			dismiss();
		}
	};
	
	@Override
	public void prepare(Bundle b) 
	{
		// All fields are overwritten here, so values from an earlier showing of the same dialog do
		// not carry over.
		super.prepare(b);
		buynum = 1;
		id = b.getInt(DATA_ID);
		name = b.getString(DATA_NAME);
		price = b.getInt(DATA_PRICE);
		type = b.getString(DATA_TYPE);
		ownnum = b.getInt(DATA_OWNNUM);
		itemtype = b.getString(DATA_ITEMTYPE);
		
		// DATA_TYPE must be in the Bundle, because type is dereferenced here and a missing key
		// yields null.
		if(type.equals("food")){
			max_buynum = MAX_BUY_FOOD_NUM;
		}else {
			max_buynum = MAX_BUY_COOKER_NUM;
		}
	}

	/**
	 * Builds the cache key from the item id; for example, id 42 gives "42_object". The image is
	 * loaded into the thumb view's inner ImageView.
	 */
	public void showItemIcon()
	{		String objectkey = "";
			objectkey = id+"_object";					
						
			// When the inherited cacheManager is null, the icon is left as the layout draws it.
			if (cacheManager != null) {
					ItemThumbView itv = (ItemThumbView) findViewById(R.id.i_img_food);
					cacheManager.findFromLocal(dcontext, PC_ItemFolderPolicy.objectImagePathWithName(objectkey), itv.getThumbImageView(), true, true, 0, 0);
			}			
	}
	
	/**
	 * Uses the fields set by prepare; if prepare has not run, it shows an empty name, a total of 0
	 * and a count of 1.
	 */
	public void showItemDetail()
	{
		((TextView)findViewById(R.id.i_txt_item_name)).setText(name);
		((TextView)findViewById(R.id.i_txt_item_price)).setText(""+price*buynum);
		((TextView)findViewById(R.id.i_txt_buy_num)).setText(""+buynum);
	}
	
	
	/**
	 * Sizes every view as a fixed fraction of the screen width, so the popup keeps its proportions
	 * on any device; for example, at 720 px the frame becomes 576 by 613.
	 */
	private void fitDialogSize(){
		int displayWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
        FrameLayout pop_lay_bg = (FrameLayout)findViewById(R.id.i_lay_pop);
        ViewGroup.LayoutParams pop_lay_bg_params = pop_lay_bg.getLayoutParams();
        
        pop_lay_bg_params.width = (int)(displayWidth*0.8);
        pop_lay_bg_params.height = (int)((double)displayWidth*0.8516);
               
        pop_lay_bg.setLayoutParams(pop_lay_bg_params);
        
        Button btn_close = (Button)findViewById(R.id.i_btn_close);
        FrameLayout.LayoutParams close_param = (FrameLayout.LayoutParams) btn_close.getLayoutParams();
		
		close_param.width = (int)(((double)displayWidth*0.1125));
		close_param.height = (int)(((double)displayWidth*0.1219));
	    btn_close.setLayoutParams(close_param);
       
	    ItemThumbView itv = (ItemThumbView)findViewById(R.id.i_img_food);
	    LinearLayout.LayoutParams itv_params = (LinearLayout.LayoutParams) itv.getLayoutParams();
	    
	    itv_params.width = (int)((double)displayWidth * 0.2406);
		itv_params.height = (int)((double)displayWidth * 0.2125);
		itv_params.setMargins(0, 0, 0, (int)((double)displayWidth * 0.035));

	    itv.setLayoutParams(itv_params);
	    
	    FrameLayout lay_buy_num = (FrameLayout)findViewById(R.id.i_lay_buy_num_controller);
	    LinearLayout.LayoutParams lay_buy_num_params = (LinearLayout.LayoutParams) lay_buy_num.getLayoutParams();	

	    lay_buy_num_params.width = (int)((double)displayWidth*0.4344);
		lay_buy_num_params.height = (int)(((double)displayWidth*0.1125));
		lay_buy_num_params.setMargins(0, (int)((double)displayWidth*0.03), 0, (int)((double)displayWidth*0.03));
		
		lay_buy_num.setLayoutParams(lay_buy_num_params);
		
		Button btn_num_dec = (Button)findViewById(R.id.i_btn_itemnum_dec);
		FrameLayout.LayoutParams btn_num_dec_params = (FrameLayout.LayoutParams)btn_num_dec.getLayoutParams();
		
		btn_num_dec_params.width = (int)(((double)displayWidth*0.1219));
		btn_num_dec_params.height = (int)(((double)displayWidth*0.1125));	
		btn_num_dec.setLayoutParams(btn_num_dec_params);
		
		Button btn_num_inc = (Button)findViewById(R.id.i_btn_itemnum_inc);
		FrameLayout.LayoutParams btn_num_inc_params = (FrameLayout.LayoutParams)btn_num_inc.getLayoutParams();
		
		btn_num_inc_params.width = (int)(((double)displayWidth*0.1219));
		btn_num_inc_params.height = (int)(((double)displayWidth*0.1125));
		btn_num_inc.setLayoutParams(btn_num_inc_params);
		
		TextView txt_buy_num = (TextView)findViewById(R.id.i_txt_buy_num);
		// Unit 0 is pixels, and 0.0015625 is 1/640, so this equals 40 px on a 640-wide screen; at
		// 720 px wide it gives 45.
		txt_buy_num.setTextSize(0, (int)((double)displayWidth*0.00156250000*(double)40));
		
		Button btn_buy = (Button)findViewById(R.id.i_btn_itembuy);
	    LinearLayout.LayoutParams btn_buy_params = (LinearLayout.LayoutParams) btn_buy.getLayoutParams();	    

	    btn_buy_params.width = (int)((double)displayWidth*0.4344);
		btn_buy_params.height = (int)((double)displayWidth*0.1218);
		btn_buy.setLayoutParams(btn_buy_params);
		
		ImageView img_dona = (ImageView)findViewById(R.id.i_img_dona);
		LinearLayout.LayoutParams img_dona_params = (LinearLayout.LayoutParams)img_dona.getLayoutParams();
		
		img_dona_params.width = (int)((double)displayWidth*0.0578);
		img_dona_params.height = (int)((double)displayWidth*0.0531);
		img_dona_params.setMargins((int)((double)displayWidth*0.01), 0, 0, 0);
		img_dona.setLayoutParams(img_dona_params);
		
		TextView item_name = (TextView)findViewById(R.id.i_txt_item_name);
		item_name.setTextSize(0, (int)((double)displayWidth*0.00156250000*(double)24));
		
		TextView item_price = (TextView)findViewById(R.id.i_txt_item_price);
		item_price.setTextSize(0, (int)((double)displayWidth*0.00156250000*(double)24));
		
	}
    
	/**
	 * Sizes the nine-piece frame of the inflated pop_common_bg: corners are square, the top and
	 * side strips share one thickness, and the bottom row is about twice as tall.
	 */
	private View fitLayoutBg(View root)
	{
		int displayWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		LinearLayout bg = (LinearLayout)root.findViewById(R.id.bg_popup);
		
		FrameLayout.LayoutParams bg_params = (FrameLayout.LayoutParams)bg.getLayoutParams();
		
		// At a width of 720 the panel is 549 by 592, each corner is 24, and each bottom piece is
		// 51 tall.
		bg_params.width = (int)((double)displayWidth*0.7625);	
		bg_params.height = (int)((double)displayWidth*0.8234);
		bg.setLayoutParams(bg_params);
		
		ImageView lt = (ImageView)root.findViewById(R.id.bg_popup_lt);	
		LinearLayout.LayoutParams lt_params = (LinearLayout.LayoutParams)lt.getLayoutParams();
		
		lt_params.width = (int)((double)displayWidth*0.0344);	
		lt_params.height = (int)((double)displayWidth*0.0344);
		lt.setLayoutParams(lt_params);
		
		ImageView mt = (ImageView)root.findViewById(R.id.bg_popup_mt);	
		LinearLayout.LayoutParams mt_params = (LinearLayout.LayoutParams)mt.getLayoutParams();
		
		mt_params.height = (int)((double)displayWidth*0.0344);
		mt.setLayoutParams(mt_params);
		
		ImageView rt = (ImageView)root.findViewById(R.id.bg_popup_rt);	
		LinearLayout.LayoutParams rt_params = (LinearLayout.LayoutParams)rt.getLayoutParams();
		
		rt_params.width = (int)((double)displayWidth*0.0344);	
		rt_params.height = (int)((double)displayWidth*0.0344);
		rt.setLayoutParams(rt_params);
		
		ImageView ml = (ImageView)root.findViewById(R.id.bg_popup_ml);	
		LinearLayout.LayoutParams ml_params = (LinearLayout.LayoutParams)ml.getLayoutParams();
		
		ml_params.width = (int)((double)displayWidth*0.0344);	
		ml.setLayoutParams(ml_params);
		
		ImageView mr = (ImageView)root.findViewById(R.id.bg_popup_mr);	
		LinearLayout.LayoutParams mr_params = (LinearLayout.LayoutParams)mr.getLayoutParams();
		
		mr_params.width = (int)((double)displayWidth*0.0344);	
		mr.setLayoutParams(mr_params);
		
		ImageView lb = (ImageView)root.findViewById(R.id.bg_popup_lb);	
		LinearLayout.LayoutParams lb_params = (LinearLayout.LayoutParams)lb.getLayoutParams();
		
		lb_params.width = (int)((double)displayWidth*0.0344);	
		lb_params.height = (int)((double)displayWidth*0.0719);
		lb.setLayoutParams(lb_params);
		
		ImageView mb = (ImageView)root.findViewById(R.id.bg_popup_mb);	
		LinearLayout.LayoutParams mb_params = (LinearLayout.LayoutParams)mb.getLayoutParams();
		
		mb_params.height = (int)((double)displayWidth*0.0719);
		mb.setLayoutParams(mb_params);
		
		ImageView rb = (ImageView)root.findViewById(R.id.bg_popup_rb);	
		LinearLayout.LayoutParams rb_params = (LinearLayout.LayoutParams)rb.getLayoutParams();
		
		rb_params.width = (int)((double)displayWidth*0.0344);	
		rb_params.height = (int)((double)displayWidth*0.0719);
		rb.setLayoutParams(rb_params);
		
		// Returns the same root it was given, so the caller can add it to the container in one
		// expression.
		return root;
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// "layout_inflater" is the system service name for LayoutInflater, fetched from the owner
		// activity.
		LayoutInflater inflater = (LayoutInflater)getOwnerActivity().getSystemService("layout_inflater");
		FrameLayout layout = (FrameLayout)findViewById(R.id.i_lay_bg);
        // Emptying the container first keeps a fresh background from stacking on an old one when
        // the window is attached again.
        layout.removeAllViews();
        layout.addView(fitLayoutBg(inflater.inflate(R.layout.pop_common_bg, null)));
        
		// Runs after the background is in place; showItemDetail reads the fields set by prepare,
		// so prepare has to be called before the dialog attaches.
		fitDialogSize();
		showItemIcon();
		showItemDetail();
	}

    
	@Override
	public void finalize()
	{
		super.finalize();
		
	}
	 
}
