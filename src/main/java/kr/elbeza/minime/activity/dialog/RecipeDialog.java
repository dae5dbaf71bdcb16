/*
 * Shows a popup for one recipe and lets the user cook it, unlock it, or buy and inspect its
 * ingredients. prepare() copies the recipe, its detail and condition parts, the cookable count and
 * a room flag out of a Bundle. onAttachedToWindow() then draws the frame and sizes each widget as
 * a fraction of screen width, fills the result icon, start button and ingredient area, and picks
 * the start button's state and listener from recipe.disptype. Ingredient slots carry
 * hyphen-separated tags that onButtonClick() splits to open a buy dialog or a notification on the
 * owner activity. prepare() must run before the window attaches, because every display method
 * reads recipe without a null check.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.recipe.RecipeM;
import kr.elbeza.minime.service.recipe.RecipeThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.ItemThumbView;

/**
 * Popup built on the common dialog base; its close and start buttons are registered there, and
 * follow-up dialogs are opened through getOwnerActivity().showDialog with a Bundle.
 */
public class RecipeDialog extends AbstractCommonDialog {
	
	private static final String TAG = "RecipeDialog";
	
	/**
	 * Bundle key for how many times the recipe can be cooked now; prepare() reads it with getInt,
	 * so a missing key gives 0, which keeps every cook start path disabled.
	 */
	public static final String DATA_COOKABLENUM = "cookablenum";
	
	/**
	 * Bundle key for the room flag; getBoolean returns false when the key is absent.
	 */
	public static final String DATA_ISFROMMYROOM = "isFromMyRoom";
	
	/**
	 * Kept for resource lookups and for the cast to RecipeActivity in finalize(), so the dialog
	 * must be built with that activity as its context.
	 */
	private Context context;
	
	/**
	 * Read from the Bundle key "userdata2", the same key this dialog uses when it passes the
	 * recipe on to confirmation dialogs.
	 */
	private RecipeM.RecipeList recipe;
	
	private RecipeM.RecipeInfo recipeInfoDetail;
	
	private RecipeM.ConditionList conditionInfo;
	
	/**
	 * Stays 0 until prepare() reads it; it gates the cook start button and caps which skills are
	 * offered in onCookStart().
	 */
	private int cookablenum = 0;
	
	private int skillnum; // number of owned skills
	/**
	 * Set from the Bundle in prepare() and read again when the cook start listener is chosen in
	 * onAttachedToWindow().
	 */
	private boolean isFromMyRoom = false;
	
	/**
	 * Text sizes are computed as FONT_RATE * screenWidth * points in pixels, e.g. width 1080 and
	 * 24 give 40.5, cast to 40 px, while width 720 gives 27 px.
	 */
	private final double FONT_RATE = 0.0015625;
	
	/**
	 * Sets the recipe layout, registers the close and start button ids with the base class and
	 * ties back-button handling to the close button id.
	 */
	public RecipeDialog(Context context) {
		super(context);
		this.context = context;
		
		setContentView(R.layout.pop_recipe_info);
		registerButtons(R.id.i_btn_close,   R.id.i_btn_recipe_start);
		
		setBackbuttonRefButton(R.id.i_btn_close);
	}
	
	/* (非 Javadoc)
	 * @see kr.elbeza.minime.activity.dialog.AbstractCommonDialog#prepare(android.os.Bundle)
	 */
	@Override
	public void prepare(Bundle data) {
		super.prepare(data);
		
		// Read before the null check on the recipe, so the flag updates even when no recipe is
		// supplied.
		isFromMyRoom = data.getBoolean(DATA_ISFROMMYROOM);
		
		recipe = (RecipeM.RecipeList)data.get("userdata2");
		// Returning early leaves recipeInfoDetail, conditionInfo and cookablenum as an earlier
		// prepare() call left them; on a first call they stay null and 0.
		if ( recipe == null ){
			return;
		}
			
		recipeInfoDetail = recipe.recipeinfo;
		conditionInfo = recipe.conditioninfo;
		cookablenum   = data.getInt(DATA_COOKABLENUM);
	}
	
	/**
	 * Picks the start button image from disptype: 1 and 5 use the get-with-cook image, 2 the get
	 * image, and 3 and 4 the cook-start image. Any other value returns before the button or
	 * message is touched.
	 */
	public void showStartButton(){
		
		int imagid = R.drawable.btn_recipe_cookstart; //default
		if ( recipe.disptype == 1 ){
			imagid = R.drawable.btn_recipe_recipeget_withcook;
		}else if ( recipe.disptype == 2 ){
			imagid = R.drawable.btn_recipe_recipeget;
		}else if ( recipe.disptype == 3 ){
			imagid = R.drawable.btn_recipe_cookstart;
		}else if ( recipe.disptype == 4 ){
			imagid = R.drawable.btn_recipe_cookstart;
		}else if ( recipe.disptype == 5 ){
			imagid = R.drawable.btn_recipe_recipeget_withcook;
		}else{
			return;
		}
		
		// The button is always drawn faded (alpha 60 of 255) and disabled here;
		// onAttachedToWindow() reads this same background later and decides whether to enable it.
		Button btn = (Button)findViewById(R.id.i_btn_recipe_start);
		Drawable drawable = context.getResources().getDrawable( imagid );
		drawable.setAlpha(60);
		btn.setBackgroundDrawable(drawable);
		btn.setEnabled(false);
		
		TextView recipeInfoMessge = ( TextView ) findViewById( R.id.i_txt_recipe_info_message );
		// The disptype 2 test comes first, so for that type recipeInfoDetail is never
		// dereferenced; otherwise the no-cook-point message shows only when cangetcookpnt is
		// false.
		if ( recipe.disptype == 2 || recipeInfoDetail.cangetcookpnt ){
			recipeInfoMessge.setVisibility( View.GONE );
		}else{
			recipeInfoMessge.setText( context.getResources().getString( R.string.m_recipe_cookpoint_nothing ) );
			recipeInfoMessge.setVisibility( View.VISIBLE );
		}
		
	}
	
	/**
	 * For disptype 1, 2 and 5 shows a blank thumbnail with a category badge and hides the stomach
	 * number; for other types it loads the recipe's own image, hides the badge and shows the
	 * stomach points when positive.
	 */
	public void showRecipeIcon(){
		ItemThumbView thumnail = (ItemThumbView)findViewById(R.id.i_lay_cooking);
		
		DebugManager.printLog( TAG, "showRecipeIcon() : disptype - "+recipe.disptype);
		
		if ( recipe.disptype == 1 ||
				recipe.disptype == 2 ||
				recipe.disptype == 5 ){
			
			// Loads the image cached under the fixed name "blank_item_thumb" into the thumbnail's
			// image view.
			cacheManager.findFromLocal(context, "blank_item_thumb",
					thumnail.getThumbImageView() );
			
			ImageView categoryImg = (ImageView)findViewById(R.id.i_img_food_category);
			// Only categories 10, 20, 30, 40 and 50 set an image; any other value leaves the
			// layout's image but the badge is still made visible below.
			switch ( recipe.category ){
				case 10:
					categoryImg.setImageResource( R.drawable.cook_9_1_2x );
					break;
				case 20:
					categoryImg.setImageResource( R.drawable.cook_9_2_2x );
					break;
				case 30:
					categoryImg.setImageResource( R.drawable.cook_9_3_2x );
					break;
				case 40:
					categoryImg.setImageResource( R.drawable.cook_9_4_2x );
					break;
				case 50:
					categoryImg.setImageResource( R.drawable.cook_9_5_2x );
					break;
			}
		
			categoryImg.setVisibility( View.VISIBLE );
			
			((RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number)).setVisibility(View.GONE);
		}else{
			// cacheManager comes from the base class; when it is null no image is loaded and only
			// the stomach number is hidden.
			if ( cacheManager != null ){
				//レシピのアイコンイメージ名がない場合
				if ( recipe.fname == null ){
					// Builds a fallback name from itemno and itemtype, e.g. itemno 123 and
					// itemtype X give "123_X". The recipe object itself is changed, so later calls
					// reuse this name.
					recipe.fname = recipe.itemno+"_"+recipe.itemtype;
				}
				
				DebugManager.printLog( TAG, "showRecipeIcon() : recipe fname - "+recipe.fname );
				
				cacheManager.findFromLocal(context, PC_ItemFolderPolicy.objectImagePathWithNameRecipe(recipe.fname), thumnail.getThumbImageView() );
				
				ImageView imgCategory = (ImageView)findViewById(R.id.i_img_food_category);
				imgCategory.setVisibility( View.GONE );
				
				// Zero or negative stomach points hide the number area instead of drawing digits.
				if(recipe.stomachpoint > 0) {
					RelativeLayout stomachNum = (RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number);
					stomachNum.setVisibility(View.VISIBLE);
					ImageUtil.digitToImage(context, stomachNum, recipe.stomachpoint);
				}else{
					((RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number)).setVisibility(View.GONE);
				}
			}else{
				((RelativeLayout)findViewById(R.id.i_lay_stomachpoint_number)).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills the title, description and ingredient area. For disptype 2 it lists each unlock
	 * condition with a check box; otherwise it builds one row of four stretchable slots, foods
	 * first, then the cooker in the next free slot when it has a nonzero cookertype.
	 */
	public void showRecipeDetail(){
		// All sizes below are fractions of this pixel width, which is looked up again in each
		// method rather than stored.
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;

		/* 1. 素材表示の準備 */
		final String recipe_cookpnl_suffixe = context.getResources().getString(R.string.l_recipe_stomach_point);
		// The stomach line is the resource suffix followed by " +" and the points, e.g. 3 points
		// give suffix + " +3".
		String txtStomachPoint = recipe_cookpnl_suffixe + " +" + recipe.stomachpoint;
		FrameLayout necessary_items = (FrameLayout) findViewById(R.id.i_lay_recipe_necessary);
		// Clearing first keeps a second call from stacking a new table on top of the old one.
		necessary_items.removeAllViews();
		TableLayout tableLayout = null;
		
		ViewGroup.MarginLayoutParams margin = null;
		
		/* 2. 素材表示 */
		if ( recipe.disptype == 2 ){
			((TextView)findViewById(R.id.i_recipe_info_title_label)).setText( conditionInfo.itemname );
			
			// The owned count is fixed at 0 for this type; it does not come from the recipe data.
			String recipeHaveNum = context.getResources().getString(R.string.f_recipe_own_num,0);
			
			//部屋用説明テキスト
			TextView descTxt =  (TextView)findViewById(R.id.i_txt_recipe_desc);
			descTxt.setText( txtStomachPoint+"\n"+recipeHaveNum );
			
			// Horizontal padding is 3% of width, e.g. 32 px at width 1080.
			int necessary_icon_padding = (int)(width*0.03);
			necessary_items.setPadding(necessary_icon_padding, 0, necessary_icon_padding, 0);
			
			//アイコンのTableLayout生成
			tableLayout = new TableLayout(context);
			tableLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
			necessary_items.addView(tableLayout);
			
			TableRow necessary_icons = null;
			// Check box icons are 6% of width square and the gap to the text is 1%, e.g. 64 px and
			// 10 px at width 1080.
			int imagedim = (int)(width*0.06);
			int imagetextmargin = (int)(width*0.01);
			
			// One row per condition; an empty condition list leaves the table empty.
			for ( RecipeM.Condition condition : conditionInfo.conditions ){
				necessary_icons = new TableRow(context);
				tableLayout.addView(necessary_icons, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
				
				//アイコン
				ImageView icon = new ImageView(context);
				if ( condition.clear ){
					icon.setImageResource(R.drawable.img_checkboxon);
				}else{
					icon.setImageResource(R.drawable.img_checkboxoff);
				}
				necessary_icons.addView(icon, new TableRow.LayoutParams(imagedim,imagedim) );
				
				TextView item = new TextView(context);
				item.setEllipsize(TextUtils.TruncateAt.END);
				
				// The margin holder declared at the top of the method is reassigned for each row,
				// so no row shares another row's params.
				margin = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				margin.setMargins(imagetextmargin, 0, 0, 0);
				
				/// テキストカラー設定
				item.setTextColor(Color.parseColor("#3d2a18"));
				
				item.setText(condition.desc);
				DebugManager.printLog("debug03", "recipi item txt : "+condition.desc);
				/// テキスト表示サイズ
				item.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*24));
				necessary_icons.addView(item, margin);
			}
			
		}else{
			((TextView)findViewById(R.id.i_recipe_info_title_label)).setText( recipeInfoDetail.itemname );
			
			// A zero or negative count shows as 0 owned.
			int has_recipes_num = 0;
			if ( recipeInfoDetail.count > 0 ){
				has_recipes_num = recipeInfoDetail.count;
			}
			String	recipe_num_str = context.getResources().getString(R.string.f_recipe_own_num, has_recipes_num);
			
			//部屋用説明テキスト
			TextView descTxt =  (TextView)findViewById(R.id.i_txt_recipe_desc);
			descTxt.setText( txtStomachPoint+"\n"+recipe_num_str );
			
			// This 2% value also serves as the table's top margin and the top margin of each slot
			// button below.
			int necessary_icon_padding = (int)(width*0.02);
			necessary_items.setPadding(necessary_icon_padding, 0, necessary_icon_padding, 0);
			
			//アイコンのTableLayout生成
			tableLayout = new TableLayout(context);
			tableLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
			
			//すべてのカラムをStretchableにする
			
			for ( int index = 0; index < 4; index++) {
				// Four stretchable columns match the four slots built below, so the slots share
				// the width evenly.
				tableLayout.setColumnStretchable(index, true);
			}
			
			necessary_items.addView(tableLayout);
			// The cast relies on addView having swapped the TableLayout params for FrameLayout
			// params, so this lookup must stay after addView.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tableLayout.getLayoutParams();
			layoutParams.setMargins(0, necessary_icon_padding, 0, 0);
			
			TableRow necessary_icons = null;
			// A single row holds all four slots.
			necessary_icons = new TableRow(context);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			// Four slots are always inflated, even empty ones, so the column layout stays fixed.
			// Only the first four foods can appear, and the cooker appears only when fewer than
			// four foods leave it a slot.
			for ( int index = 0; index < 4; index++) {
				
				LinearLayout iconLayout = (LinearLayout)inflater.inflate(R.layout.ico_recipe_necessary_item_x, null);
				
				/// アイコンレイアウトのサイズ設定
				FrameLayout iconBgLayout = (FrameLayout) iconLayout.findViewById(R.id.i_lay_recipe_icon_bgi);
				// The slot background is sized 17.1% of width in both directions, e.g. 184 by 184
				// px at width 1080.
				iconBgLayout.setLayoutParams( culLayoutParamsSizeFromX( iconBgLayout, 0.171, 0.171));
				
				String imageName = "";
				String buyOrInfoStr = "";
				int iconImageDimx = 0;
				int iconImageDimy = 0;
				int ownNum = 0;
				int isBuy = 0;
				
				if ( index < recipeInfoDetail.foods.size() ){
					
					// Food images are looked up by the name itemno + "_object", e.g. "57_object".
					imageName = recipeInfoDetail.foods.get(index).itemno+"_object";
					ownNum = recipeInfoDetail.foods.get(index).count;
					
					// Foods of type "shop" or "plant" get a buy button; every other food type gets
					// an info button.
					if( recipeInfoDetail.foods.get(index).type.equals("shop") || recipeInfoDetail.foods.get(index).type.equals("plant")){
						isBuy = 1;
					}
					
					buyOrInfoStr="food";

				}else if( index == recipeInfoDetail.foods.size() && recipeInfoDetail.cooker.cookertype != 0 ){
					imageName = recipeInfoDetail.cooker.itemno+"_object";
					
					// The shown cooker count is clamped to 1 or 0, so a count of 3 displays as 1.
					if ( recipeInfoDetail.cooker.count > 0 ) { ownNum = 1; } else { ownNum = 0; };

					// An owned cooker gets an info button and a missing one a buy button.
					if ( ownNum > 0 ) { isBuy = 0; } else { isBuy = 1; };
					
					buyOrInfoStr="cooker";
				}
				
				// A slot with no food or cooker keeps an empty image name and gets no image,
				// count, tag or listener.
				if ( !imageName.equals("") ){
					ImageView iconImageView = new ImageView( context );
					// Ids 0 to 3 follow the slot index.
					iconImageView.setId( index );
					iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if ( cacheManager != null ){
						cacheManager.findFromLocal(context, PC_ItemFolderPolicy.objectImagePathWithName(imageName), iconImageView );
					}
					
					// The image is 17.1% by 15.1% of width, e.g. 184 by 163 px at width 1080,
					// centred in the background.
					iconImageDimx = (int)(width*0.171);
					iconImageDimy = (int)(width*0.151);
					iconBgLayout.addView(iconImageView, new FrameLayout.LayoutParams(iconImageDimx,iconImageDimy, Gravity.CENTER));
					
					TextView icon_txt = new TextView(context);
					icon_txt.setText("" + ownNum);
					icon_txt.setTextColor(Color.parseColor("#ff0170"));
					icon_txt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*24));
					FrameLayout.LayoutParams iconCountLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					iconCountLayoutParams.gravity = Gravity.RIGHT;
					// The count sits at the top right, inset by 0.6% of width, e.g. 6 px at width
					// 1080.
					iconCountLayoutParams.rightMargin = (int)(width * 0.006);
					icon_txt.setLayoutParams( iconCountLayoutParams );
					
					iconBgLayout.addView(icon_txt);

					final String selectButtonTagName;
					/// 必要アイテムのboutton設定
					Button buyOrInfoBtn = (Button)iconLayout.findViewById(R.id.i_btn_recipe_food_buy);
					if ( isBuy == 1 ){
						buyOrInfoBtn.setBackgroundResource(R.drawable.btn_recipe_buy);
						// The tag has the form prefix-kind-source-index, e.g.
						// "tag_recipe_necessary_item-buy-food-2". onButtonClick() splits on "-",
						// so the prefix must stay free of hyphens.
						selectButtonTagName = "tag_recipe_necessary_item-buy-" + buyOrInfoStr + "-" + index; 
						buyOrInfoBtn.setTag( selectButtonTagName );
						// Putting the same tag on the background lets a tap on the image act like
						// a tap on its button.
						iconBgLayout.setTag( selectButtonTagName );
					}else{
						buyOrInfoBtn.setBackgroundResource(R.drawable.btn_recipe_shousai);
						selectButtonTagName = "tag_recipe_necessary_item-info-" + buyOrInfoStr + "-" + index; 
						buyOrInfoBtn.setTag( selectButtonTagName );
						iconBgLayout.setTag( selectButtonTagName );
					}
					
					
					/// bargean buy button 位置設定(lay out)
					LinearLayout.LayoutParams linerParams =  (LinearLayout.LayoutParams) buyOrInfoBtn.getLayoutParams();
					// The button is 15% by 6.25% of width, e.g. 162 by 67 px at width 1080.
					linerParams.width  = (int)( width * 0.15 );
					linerParams.height = (int)( width * 0.0625 ); 
					linerParams.setMargins(0, necessary_icon_padding, 0, 0);
					buyOrInfoBtn.setLayoutParams( linerParams );
					
					// Both listeners read the tag from the tapped view at click time rather than
					// capturing the slot's values.
					buyOrInfoBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
							String btnTagName     = (String)view.getTag();
							
							onButtonClick(btnTagName);
							
						}
					});
					
					iconBgLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {

							String btnTagName     = (String)view.getTag();
							
							onButtonClick(btnTagName);
						}
					});
					
					// The fog overlay is added last, so it covers the image and the count of any
					// item the user does not own.
					if ( ownNum <= 0 ){
						
						FrameLayout shusai = new FrameLayout(context);
						Drawable d = context.getResources().getDrawable(R.drawable.bgi_recipe_item_fog_x);
						shusai.setBackgroundDrawable(d);
						iconBgLayout.addView(shusai, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
						
					}
					
					buyOrInfoBtn.setVisibility( View.VISIBLE );
					
				}
				
				necessary_icons.addView( iconLayout ) ;

				
			}
			// The row is attached only after all four slots are filled.
			tableLayout.addView(necessary_icons, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT));
			
		}
		
	}

	/**
	 * Splits a slot tag and acts on it. For example "tag_recipe_necessary_item-info-food-1" gives
	 * kind "info", source "food" and slot 1. For foods the slot number indexes
	 * recipeInfoDetail.foods directly, which works because foods fill slots from 0.
	 */
	private void onButtonClick(String buttonTagName) {
		String[] splitdatas  = buttonTagName.split("-");	
		String  buyOrinfo	= splitdatas[1]; //"buy" or "info"
		String  cookerOrFod  = splitdatas[2];
		// For a cooker tag this is the cooker's slot index, which only the food branches use.
		int foodNumber = Integer.valueOf(splitdatas[3]); //食べ物の順番
		
		if ( buyOrinfo.equals("buy") ){
			
			// The buy dialog receives name, id, price, type, owned count and item type under fixed
			// "recipeitembuy_" keys.
			Bundle data = new Bundle();
			if ( cookerOrFod.equals("food"))  {
				
				//食べ物購入のdata
				data.putString("recipeitembuy_name",  recipeInfoDetail.foods.get( foodNumber ).itemname );
				data.putInt("recipeitembuy_id",	recipeInfoDetail.foods.get( foodNumber ).itemno);
				data.putInt("recipeitembuy_price",  recipeInfoDetail.foods.get( foodNumber ).price);
				data.putString("recipeitembuy_type",  "food");
				data.putInt("recipeitembuy_ownnum",  recipeInfoDetail.foods.get( foodNumber ).count);
				
				data.putString("recipeitembuy_itemtype",  recipeInfoDetail.foods.get( foodNumber ).itemtype);
			  
			}else if ( cookerOrFod.equals("cooker") ){
				
				data.putString("recipeitembuy_name",  recipeInfoDetail.cooker.itemname );
				data.putInt("recipeitembuy_id",	recipeInfoDetail.cooker.itemno );
				data.putInt("recipeitembuy_price",  recipeInfoDetail.cooker.price );
				data.putString("recipeitembuy_type",  "cooker");
				data.putInt("recipeitembuy_ownnum",  recipeInfoDetail.cooker.count);
				
				data.putString("recipeitembuy_itemtype",  recipeInfoDetail.cooker.itemtype);
				
			} else {
				return;
			}
			
			// Skipped while the owner activity is finishing, so no dialog is shown on an activity
			// that is closing.
			if ( !getOwnerActivity().isFinishing() ){
				getOwnerActivity().showDialog(DID_RECIPE_BUY_ITEM, data);
			}
			
		} else if (buyOrinfo.equals("info")) {
			
			if ( cookerOrFod.equals("food"))  {
				// Foods of type "tree" or "quest" get an explanation; any other info food gets an
				// empty message under its name.
				String	 recipe_info_message = "";
				
				if ( recipeInfoDetail.foods.get( foodNumber ).type.equals("tree") ){
					recipe_info_message = context.getResources().getString(R.string.m_recipe_ingredient_info_tree);
				}else if ( recipeInfoDetail.foods.get( foodNumber ).type.equals("quest") ){
					recipe_info_message = context.getResources().getString(R.string.m_recipe_ingredient_info_quest);
				}
				
				String message = recipeInfoDetail.foods.get( foodNumber ).itemname;
				Bundle data = NotificationDialog.makeBundle(message, recipe_info_message, 1);

				data.putStringArray("buttonNames", new String[]{ getString( R.string.l_ok_space ) });
				// Tags the notification with DID_RECIPE_MESSAGE so the activity can tell which
				// dialog a reply came from.
				data.putInt("userdata", DID_RECIPE_MESSAGE);
				
				if ( !getOwnerActivity().isFinishing() ){
					getOwnerActivity().showDialog(DID_NOTIFICATION, data);
				}
	
			}
			// A cooker only shows an info button when owned, so this always shows the generic
			// cooker-owned text.
			if ( cookerOrFod.equals("cooker"))  {
				Bundle data = NotificationDialog.makeBundle( context.getResources().getString(R.string.l_recipe_cooker_info_title)
							, context.getResources().getString(R.string.m_recipe_cooker_info_own)
							, 1);

				data.putStringArray("buttonNames", new String[]{ getString( R.string.l_ok_space ) });
				data.putInt("userdata", DID_RECIPE_MESSAGE);
				
				if ( !getOwnerActivity().isFinishing() ){
					getOwnerActivity().showDialog(DID_NOTIFICATION, data);
				}
			}

		}
		
	}
	
	
	/**
	 * ポップアップデザインに沿って　widget高さ　横幅の調整　
	 */
	private void fitDialogSize(){
		
		// Sizes each fixed widget of the layout from screen width, e.g. the outer frame at 0.9406
		// by 1.0625 is 1015 by 1147 px at width 1080.
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		//ダイアログ外枠
		FrameLayout pop_questlayer = (FrameLayout)findViewById(R.id.i_lay_pop_recipe_info);
		pop_questlayer.setLayoutParams( culLayoutParamsSizeFromX( pop_questlayer,  0.9406, 1.0625 ));
		
		//btn_close
		Button btnClose = (Button)findViewById(R.id.i_btn_close);
		btnClose.setLayoutParams( culLayoutParamsSizeFromX( btnClose, 0.1125, 0.1219 ) );
		
		//ingredient icon layout
		LinearLayout recipeMaterial = (LinearLayout)findViewById(R.id.i_lay_necessary);
		recipeMaterial.setLayoutParams( culLayoutParamsSizeFromX( recipeMaterial, 0.7844, 0.3781 ) );
		
		//素材表示のテキスト
		TextView recipeMaterialTxt = (TextView)findViewById(R.id.i_txt_recipe_necessary_item);
		recipeMaterialTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_RATE * width * 24));
		LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) recipeMaterialTxt.getLayoutParams();
		viewLayoutParams.setMargins((int) (0.03 * width), (int) (0.02 * width), 0, 0);
		recipeMaterialTxt.setLayoutParams(viewLayoutParams);
		
		//レシピ名前
		TextView recipeNameTxt = (TextView)findViewById(R.id.i_recipe_info_title_label);
		// The title uses 26 points instead of 24, e.g. 43 px at width 1080.
		recipeNameTxt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*26));
		recipeNameTxt.setLayoutParams( culLayoutParamsSizeFromX( recipeNameTxt,  0.7844, 0.0688 ));
		LinearLayout.LayoutParams recipeNameTxtLayoutParams = (LinearLayout.LayoutParams)recipeNameTxt.getLayoutParams();
		// Reads back the params just sized above and adds a top margin of 4.22% and a bottom
		// margin of 1% of width.
		recipeNameTxt.setLayoutParams( culLayoutParamsMargin_LinearLayout( recipeNameTxtLayoutParams,
				0.0, 0.0422, 0.0, 0.01 ) );
		
		
		//素材表示のテキスト
		recipeMaterialTxt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*24));
		
		
		LinearLayout cookInfo = (LinearLayout)findViewById(R.id.i_lay_cook_info);
		cookInfo.setLayoutParams( culLayoutParamsSizeFromX( cookInfo, 0.7844, 0.2594 ) );

		//レシピ仕上がり製品イメージが出るLayout
		ItemThumbView cooking_item_image = (ItemThumbView)findViewById( R.id.i_lay_cooking );
		FrameLayout.LayoutParams layOutParams =  (FrameLayout.LayoutParams) cooking_item_image.getLayoutParams();
		layOutParams.width  = (int)( width * 0.2406);
		layOutParams.height = (int)( width * 0.2125 );
		cooking_item_image.setLayoutParams( layOutParams );
		
		//元を料的タイプ表示イメージ(タイプアイコン)
		ImageView food_category = (ImageView) findViewById(R.id.i_img_food_category);
		FrameLayout.LayoutParams  category_param = (FrameLayout.LayoutParams) food_category.getLayoutParams();
		category_param.width  	= (int)( width * 0.15 );
		// Height copies width, keeping the category badge square at 15% of width.
		category_param.height 	= category_param.width;
		food_category.setLayoutParams( category_param );
		
		//お腹ーぽいんと
		TextView stompointTxt = (TextView)findViewById(R.id.i_txt_recipe_info);
		stompointTxt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*24));
		LinearLayout.LayoutParams stompointTxtLayoutParams = (LinearLayout.LayoutParams)stompointTxt.getLayoutParams();
		stompointTxt.setLayoutParams( culLayoutParamsMargin_LinearLayout( stompointTxtLayoutParams,
				0.0, 0.02, 0.0, 0.0 ) );
		
		//持ってる所の数
		TextView ownTxt = (TextView)findViewById(R.id.i_txt_recipe_desc);
		ownTxt.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*24));
		LinearLayout.LayoutParams ownTxtLayoutParams = (LinearLayout.LayoutParams)ownTxt.getLayoutParams();
		ownTxt.setLayoutParams( culLayoutParamsMargin_LinearLayout( ownTxtLayoutParams,
					0.0, 0.02, 0.0, 0.0 ) );
		
		TextView recipeInfoMessage = ( TextView ) findViewById( R.id.i_txt_recipe_info_message );
		recipeInfoMessage.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*width*24) );
		
		// レシピ料理開始boutton (とき作り)
		Button recipe_btn_start	= (Button)findViewById( R.id.i_btn_recipe_start );
		// Size is applied before the margin, and the margin call reuses the same params object, so
		// both changes remain.
		recipe_btn_start.setLayoutParams( culLayoutParamsSizeFromX( recipe_btn_start, 0.5281, 0.1219 ) );
		LinearLayout.LayoutParams recipe_btn_start_param = ( LinearLayout.LayoutParams ) recipe_btn_start.getLayoutParams();
		recipe_btn_start.setLayoutParams( culLayoutParamsMargin_LinearLayout	
				( recipe_btn_start_param , 0.0, 0.0391, 0.0, 0.0 ) );
		
	}

	/**
	 * Sizes the eight frame pieces around the popup background. The top and middle pieces use
	 * 3.44% of width and the bottom row 7.19%, e.g. 37 px and 77 px at width 1080. Returns the
	 * same view so the caller can add it.
	 */
	private View fitLayoutBg( View layoutView ){
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;

		//ダイアログ外枠
		LinearLayout bgBack = (LinearLayout)layoutView.findViewById(R.id.bg_popup);
		FrameLayout.LayoutParams screenParams = (FrameLayout.LayoutParams)bgBack.getLayoutParams();
		// The inner background is 0.9031 by 1.0344 of width, e.g. 975 by 1117 px at width 1080.
		screenParams.width  = (int)(width*0.9031);
		screenParams.height = (int)(width*1.0344);
		bgBack.setLayoutParams(screenParams);

		//一番上の左枠
		ImageView bgBackImg  = (ImageView)layoutView.findViewById(R.id.bg_popup_lt);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();

		int bgBackImgDimx = (int)(width*0.0344);
		int bgBackImgDimy = (int)(width*0.0344);
		params.width  = bgBackImgDimx;
		params.height = bgBackImgDimy;
		bgBackImg.setLayoutParams(params);

		//一番上の中央枠
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_mt);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		// The top middle strip only gets a height, so its width still comes from the layout.
		params.height = bgBackImgDimx;
		bgBackImg.setLayoutParams(params);

		//一番上の右枠
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_rt);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		params.width = bgBackImgDimy;
		params.height = bgBackImgDimy;
		bgBackImg.setLayoutParams(params);

		//中央の左枠
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_ml);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		params.width = bgBackImgDimx;
		bgBackImg.setLayoutParams(params);

		//中央の右枠
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_mr);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		params.width = bgBackImgDimy;
		bgBackImg.setLayoutParams(params);

		//一番下の左枠
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_lb);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		params.width = bgBackImgDimx;
		// The variable is reassigned here, so the bottom middle and bottom right pieces below get
		// the taller bottom height.
		bgBackImgDimy = (int)(width*0.0719);
		params.height = bgBackImgDimy;
		bgBackImg.setLayoutParams(params);

		//一番下の中帖
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_mb);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		params.height = bgBackImgDimy;
		bgBackImg.setLayoutParams(params);

		//一番下の右
		bgBackImg = (ImageView)layoutView.findViewById(R.id.bg_popup_rb);
		params = (LinearLayout.LayoutParams)bgBackImg.getLayoutParams();
		params.width  = bgBackImgDimx;
		params.height = bgBackImgDimy;
		bgBackImg.setLayoutParams(params);
		
		return layoutView;
	}

	/**
	 * Writes width and height, both as fractions of screen width, into the view's existing params
	 * and returns that same object. Nothing changes on screen until the caller passes it to
	 * setLayoutParams.
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX( ViewGroup vgs, double accessRatioX,double accessRatioY )
	{
		ViewGroup.LayoutParams viewLayoutParams = vgs.getLayoutParams();
		double width = PC_Variables.getDisplayMetrics(null).screenWidth;

		viewLayoutParams.width  = (int)( accessRatioX*width);
		viewLayoutParams.height = (int)( width*accessRatioY);

		return viewLayoutParams;
	}

	/**
	 * Same sizing as the ViewGroup overload; Buttons reach this one because Button extends
	 * TextView.
	 */
	private ViewGroup.LayoutParams culLayoutParamsSizeFromX( TextView vgs, double accessRatioX,double accessRatioY )
	{
		ViewGroup.LayoutParams viewLayoutParams = vgs.getLayoutParams();
		double width = PC_Variables.getDisplayMetrics(null).screenWidth;

		viewLayoutParams.width  = (int)( accessRatioX*width);
		viewLayoutParams.height = (int)( width*accessRatioY);

		return viewLayoutParams;
	}

	/**
	 * Sets all four margins as fractions of screen width, e.g. top 0.02 gives 21 px at width 1080,
	 * and returns the same params object for setLayoutParams.
	 */
	private ViewGroup.LayoutParams culLayoutParamsMargin_LinearLayout( LinearLayout.LayoutParams vgs, double left, double top,double right,double bottom )
	{
		double width = PC_Variables.getDisplayMetrics(null).screenWidth;

		vgs.setMargins(  (int)( left*width), (int)( top*width)
				,  (int)( right*width), (int)( width*bottom) );

		return vgs;
	}
	//********************************************************************//

	
	/* (非 Javadoc)
	 * @see android.app.Dialog#onAttachedToWindow()
	 */
	@Override
	public void onAttachedToWindow() {
		// Rebuilds the whole dialog each time it attaches to a window: the frame, the sizes, the
		// content, then the start button's state and listener, in that order.
		super.onAttachedToWindow();
		
		LayoutInflater	inflater = (LayoutInflater) getOwnerActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout lay_daiial = (FrameLayout) findViewById( R.id.i_lay_bg );
		// Clearing first keeps a repeated attach from stacking a second frame.
		lay_daiial.removeAllViews();
		View layout = fitLayoutBg( inflater.inflate(R.layout.pop_common_bg, null) ); 
		lay_daiial.addView( layout ); 
		
		// Sizes are fixed before content is added, so the slot math in showRecipeDetail() works
		// inside already-sized containers.
		fitDialogSize();
		
		//レシピ仕上がりのイメージ
		showRecipeIcon();
		
		//お腹ベースの開始ボタンの生成
		showStartButton();
		
		// レシピんん詳細情報(持ってってる数、レシピの仕上がりおｂ他アイテム　お作り方に必用なもの)
		showRecipeDetail();
		
		Button startBtn = (Button)findViewById(R.id.i_btn_recipe_start);
		
		// This is the faded drawable set by showStartButton(); only its alpha is changed here.
		Drawable drawable = startBtn.getBackground();
		
		// Because && binds tighter than ||, the button is enabled for cook types 1, 3, 4 and 5
		// with cookablenum above 0, or for type 2 with an unlocked condition, e.g. type 4 with
		// cookablenum 0 stays faded.
		if ((recipe.disptype == 1 || 
				recipe.disptype == 3 || 
				recipe.disptype == 4 ||
				recipe.disptype == 5) && cookablenum > 0
				||
				(recipe.disptype == 2 && conditionInfo.islock == false)
				){
			drawable.setAlpha(255);
			startBtn.setEnabled(true);
		}else{
			drawable.setAlpha(60);
			startBtn.setEnabled(false);
		}
		startBtn.setBackgroundDrawable(drawable);
		// Clears any earlier listener so a rebuilt dialog starts from none before the branches
		// below assign one.
		startBtn.setOnClickListener(null);
		
		
		if ( (recipe.disptype == 3 || recipe.disptype == 4) && cookablenum > 0 ){
			
			isFromMyRoom = true; 
			if ( isFromMyRoom == false ){
				//部屋に移動のリスナ
				startBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						
						// The go-home prompt carries the recipe under "userdata2" and the
						// DID_RECIPE_GOHOME_CONF tag so the activity can act on the answer.
						SoundEffectManager.getInstance().playSoundEffects(0);
						
						Bundle data = NotificationDialog.makeBundle(context.getResources().getString(R.string.l_recipe_gohome)
								, context.getResources().getString(R.string.m_recipe_gohome)
								, 2);
	
						data.putStringArray("buttonNames", new String[]{getString( R.string.l_recipe_gohome_cancel ), getString( R.string.l_recipe_gohome_ok )});
						data.putInt("userdata", DID_RECIPE_GOHOME_CONF);
						data.putSerializable("userdata2", recipe);
						
						if ( !getOwnerActivity().isFinishing() ){
							getOwnerActivity().showDialog(DID_NOTIFICATION, data);
						}
					}
				});
				
			}else{
				startBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
						 // Starts the skill lookup instead of closing the dialog right away.
						 onCookStart();
	
					}
				});
			}
			
		}else if ( recipe.disptype == 2 && conditionInfo.islock == false ){
			startBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// The unlock prompt shows the cook points needed from conditionInfo and
					// carries the recipe so the activity can unlock it on confirm.
					Bundle data = NotificationDialog.makeBundle(context.getResources().getString(R.string.l_recipe_get_conf_title),
							context.getResources().getString(R.string.f_recipe_get_conf_message, conditionInfo.needcookpnt ),
							2);
					
					
					data.putStringArray("buttonNames", new String[]{ getString(R.string.l_recipe_get_conf_no), getString(R.string.l_recipe_get_conf_ok ) });
					data.putInt("userdata", DID_RECIPE_GET_CONF);
					data.putSerializable("userdata2", recipe);
					
					if ( !getOwnerActivity().isFinishing() ){
						getOwnerActivity().showDialog(DID_NOTIFICATION, data);
					}
				}
			});
		}else if ( (recipe.disptype == 1 || recipe.disptype == 5) && cookablenum > 0 ){
			// Both remaining cases, including a disabled button, call registerButtons again after
			// the listener was cleared above.
			registerButtons( R.id.i_btn_recipe_start );
		}else{
			registerButtons( R.id.i_btn_recipe_start );
		}
	}
	
	/**
	 * レシピ料理制作開始処理
	 */
	private void onCookStart(){
		
		// fetch owned skill list
		final RecipeThread thread = new RecipeThread( "/rpc/recipe/skill/mylist" );
		thread.setCompleteListener(new PocketColonyListener( getOwnerActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object data) {
				// The completion callback may arrive off the main thread, so all view and dialog
				// work is posted to the UI thread.
				RecipeDialog.this.getOwnerActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
						
						if( result.isSuccess() ){
							
							RecipeM.SkillMyPublicList publicData = (RecipeM.SkillMyPublicList)data;
							// The skill chooser appears only when the list is non-empty and more
							// than one dish can be cooked; otherwise cooking starts directly.
							if ( publicData != null && publicData.list.size() > 0 && RecipeDialog.this.cookablenum > 1 ){
								
								//set dialog info
								Bundle notiCountData = NotificationVariableDialog.makeBundle(RecipeDialog.this.context.getResources().getString(R.string.l_recipe_use_skill)
								, RecipeDialog.this.context.getResources().getString(R.string.m_recipe_use_skill));
								
								// have skill list number for iteration
								RecipeDialog.this.skillnum = publicData.list.size();
								
								// Counts the fixed No and Cancel buttons plus each skill whose
								// resultcnt is no more than cookablenum. For example cookablenum 3
								// with skills of resultcnt 2 and 5 gives 3 buttons.
								int buttonNum = 2 ; // no and cancel
								for ( RecipeM.SkillMyList skillItem :  publicData.list ){
									if ( skillItem.resultcnt <= RecipeDialog.this.cookablenum ){
										//it can possible be used
										buttonNum ++;
									}
								}
								
								String[] buttonNames = new String[buttonNum];
								String[] buttonTag   = new String[buttonNum];
								int[]    buttonColor   = new int[buttonNum];
								
								//no button 
								buttonNames[0] = new String( RecipeDialog.this.getString( R.string.l_recipe_use_skill_no ) );
								// Tags have the form id_count: "0_1" means no skill and one dish,
								// "-1_0" means cancel, and skill tags are skillid_resultcnt, e.g.
								// "12_2".
								buttonTag[0]   = new String( "0"+"_"+"1" );
								if ( RecipeDialog.this.skillnum <= 0) {
									buttonColor[0] = R.drawable.btn_pop_positive_378_x;
								} else {
									buttonColor[0] = R.drawable.btn_pop_uncertain_378_x;
								}
								// Skill buttons fill the slots between No at index 0 and Cancel,
								// which takes the index left after the loop.
								int arrayIndex = 1;
								for ( RecipeM.SkillMyList skillItem :  publicData.list ){
									if ( skillItem.resultcnt <= RecipeDialog.this.cookablenum ){
										buttonNames[arrayIndex] = new String( RecipeDialog.this.getString( R.string.f_recipe_use_skill_m_x, skillItem.resultcnt ) );
										buttonTag[arrayIndex]  =  new String( skillItem.skillid+"_"+skillItem.resultcnt );
										buttonColor[arrayIndex] = R.drawable.btn_pop_uncertain_378_x;
										arrayIndex++;
									}
								}
								//cancel
								buttonNames[arrayIndex] = new String( RecipeDialog.this.getString( R.string.l_recipe_use_skill_cancel ) );
								buttonTag[arrayIndex]  = new String( "-1"+"_"+"0" );
								buttonColor[arrayIndex] = R.drawable.btn_pop_negative_378_x;
								
								notiCountData.putStringArray("buttonNames", buttonNames );    
								notiCountData.putStringArray("buttonTags", buttonTag );    
								notiCountData.putIntArray("buttonColors", buttonColor );    
								notiCountData.putInt("userdata", DID_RECIPE_USE_SKILL );
								notiCountData.putSerializable("userdata2", RecipeDialog.this.recipe); //レシピデータ
								if ( !RecipeDialog.this.getOwnerActivity().isFinishing() ){
									RecipeDialog.this.getOwnerActivity().showDialog(DID_NOTIFICATION_VARIABLE, notiCountData);
								}
								
							} else {
								
								// Closes this dialog and reports a start-button click with the
								// base class's user data, so the listener starts cooking as if the
								// button were pressed.
								RecipeDialog.this.dismiss();
								if( RecipeDialog.this.mOnCommonDialogListener != null ){
									RecipeDialog.this.mOnCommonDialogListener.onButtonClick(RecipeDialog.this.findViewById(R.id.i_btn_recipe_start), RecipeDialog.this.userData, RecipeDialog.this.userData2);
								}
								
							}
							
						}else{
							
							if ( !RecipeDialog.this.getOwnerActivity().isFinishing() ) {
								// Failures show an untitled notification with the message built
								// from the result.
								Bundle damedata = NotificationDialog.makeBundle( "", ErrorMessageUtil.makeErrorMessage( result ) ); 
								RecipeDialog.this.getOwnerActivity().showDialog( DID_NOTIFICATION, damedata );
							}
							
						}
					}
				});
				
			}
		});
		thread.start();
	}

	/**
	 * Tells the RecipeActivity the dialog is gone when the object is finalized, which happens at
	 * garbage collection rather than at dismiss().
	 */
	@Override
	public void finalize(){
		((RecipeActivity)context).dialogClosed();
		super.finalize();
	}
}
