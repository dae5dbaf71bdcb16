/*
 * Shows the result of a gacha draw in a popup: the drawn item's name, a hint about where it was
 * stored, its thumbnail and, optionally, buttons to draw again with a ticket or with dona. The
 * constructor inflates and scales the layout and registers four buttons with the base dialog.
 * prepare(Bundle) then fills the texts, stores iconFname and itemkind, and picks the visible
 * buttons. onAttachedToWindow reads those two fields to load the thumbnail, so prepare is expected
 * to run before the dialog is attached. isShopRental is read from the director once, when the
 * dialog is created, and overrides the repeat text and the dona button background.
 */
package kr.elbeza.minime.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class GachaResultDialog extends AbstractCommonDialog {

	public GachaResultDialog(Context context) {
		super(context);
		this.context = context;
		
		setContentView(R.layout.pop_gacha_result) ;
		// fitLayout finds views by id, so it has to run after setContentView or every lookup would
		// come back empty.
		fitLayout() ;
		
		super.registerButtons(R.id.i_btn_confirm, R.id.i_btn_gacha_buy_dona, R.id.i_btn_repeat_negative, R.id.i_btn_gacha_buy_ticket) ;
		setBackbuttonRefButton(R.id.i_btn_repeat_negative);
	}
	
	@Override
	public void prepare(Bundle args) {
		// With no arguments the dialog keeps the layout's default texts and visibility, and
		// iconFname and itemkind stay null.
		if(args == null){
			return ;
		}
		
		super.prepare(args) ;
		setCanceledOnTouchOutside(false) ;
		
		iconFname = args.getString(DATA_KEY_S_ICON) ;
		itemkind = args.getString(DATA_KEY_S_ITEMKIND) ;
		String name = args.getString(DATA_KEY_S_NAME) ;
		repeat_buy_ticket = args.getBoolean(DATA_KEY_B_REPEAT_BUY_TICKET) ;
        repeat_buy_dona = args.getBoolean(DATA_KEY_B_REPEAT_BUY_DONA) ;
        // A missing price falls back to 0, which is then what the dona repeat text shows.
        if(args.containsKey(DATA_KEY_B_REPEAT_PRICE)){
        	price = args.getInt(DATA_KEY_B_REPEAT_PRICE) ;
        } else {
        	price = 0 ;
        }
		
		// The name key is required: a null name would throw at name.length() below.
		String message = getString(R.string.f_harvested_l, name) ;
		SpannableStringBuilder contentSpannableText = new SpannableStringBuilder(message);
    	contentSpannableText.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	((TextView)findViewById(R.id.i_txt_message)).setText(contentSpannableText);
		
		String comment = getConfirmComment(args) ;
		((TextView)findViewById(R.id.i_txt_comment)).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.i_txt_message)).setGravity(Gravity.CENTER_HORIZONTAL);
    	((TextView)findViewById(R.id.i_txt_message)).setText(getString(R.string.l_check_gacha_goods, name));
    	((TextView)findViewById(R.id.i_txt_harvest_title)).setText(getString(R.string.l_gacha_result));
		((TextView)findViewById(R.id.i_txt_comment)).setText(comment) ;
		
		// getBoolean yields false for a missing key, so the boxed fields are never null here. When
		// neither flag is set, the confirm button and repeat area keep their layout visibility.
		if(repeat_buy_ticket || repeat_buy_dona){
			findViewById(R.id.i_btn_confirm).setVisibility(View.GONE);
			findViewById(R.id.i_lay_repeat_btns).setVisibility(View.VISIBLE);

			// Example: ticket false, dona true, price 300 hides the ticket button, shows the dona
			// button and formats the notice with 300. Outside rental, the ticket button is shown
			// only when ticket repeat is allowed.
			if(!isShopRental && repeat_buy_ticket){
				findViewById(R.id.i_btn_gacha_buy_ticket).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.i_txt_noti_desc)).setText(getString(R.string.m_gacha_repeat_buy_ticket));
			} else {
				findViewById(R.id.i_btn_gacha_buy_ticket).setVisibility(View.GONE);
				((TextView)findViewById(R.id.i_txt_noti_desc)).setText(getString(R.string.f_gacha_repeat_buy_dona, price));
			}

			if(repeat_buy_dona){
				findViewById(R.id.i_btn_gacha_buy_dona).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.i_btn_gacha_buy_dona).setVisibility(View.GONE);
			}
		}
		
		// This runs whatever the repeat flags are, so in rental mode it replaces any notice text
		// set above.
		if(isShopRental){
			((TextView)findViewById(R.id.i_txt_noti_desc)).setText(getString(R.string.m_gacha_repeat_buy_ticket_rental));
			findViewById(R.id.i_btn_gacha_buy_dona).setBackgroundResource(R.drawable.btn_buy_x_rental);
		}
		
	}
	

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ItemThumbView itemThumbView = (ItemThumbView)findViewById(R.id.i_img_fruit);
		
    	// An unknown or null itemkind gives an empty string, not null, so findFromLocal is still
    	// called. Only a null from a path policy method takes the fallback portrait.
    	String imagePath = getPathFromItemKind(iconFname) ;
    	if (imagePath != null) {
			cacheManager.findFromLocal(context, imagePath, itemThumbView.getThumbImageView(), true, true, 0, 0);
        } else {
			itemThumbView.setResourcePortrait(0);
        }
	}
	
	@Override
	public void finalize() {
		super.finalize();
	}

	private String getConfirmComment(Bundle args) {
		String where = "" ;
		if(itemkind != null){
			switch(itemkind){
				case "R":
					where = getString(R.string.l_check_where_room) ;
					break ;
				case "I": 
				case "F":
					where = getString(R.string.l_check_where_freezer) ;
					break ;
				case "U":
					where = getString(R.string.l_check_where_closet) ;
					break ;
				case "FP":
					where = getString(R.string.l_check_where_face) ;
					break ;
				case "P":
					where = getString(R.string.l_planet) ;
					break ;
			}
		}
		return getString(R.string.f_check_gacha_where, where) ;
	}

	private String getPathFromItemKind(String iconFname) {
		String imagePath = "" ;
		if(itemkind != null){
			switch(itemkind){
				case "R":
				case "I":
				case "F":{
					imagePath = PC_ItemFolderPolicy.objectImagePathWithName(iconFname);
					break ;
				}
				case "P": {
					imagePath = PC_ItemFolderPolicy.planetImagePathWithName(iconFname);
					break ;
				}
				case "FP": {
					imagePath = PC_ItemFolderPolicy.itemFacePartPathWithName(iconFname);
					break ;
				}
				case "U":{
					imagePath = PC_ItemFolderPolicy.itemImagePathWithName(iconFname);
					break ;
				}
			}
		}
		return imagePath ;
	}
			
	private void fitLayout() {
		// Sizes are designed for a 640 px wide screen and scaled to the real width. For example,
		// width 1080 gives scale 1.6875, so the title becomes (int)(575*1.6875)=970 by
		// (int)(64*1.6875)=108 px.
		final double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
        
        LayoutUtil.setSize(LayoutType.LINEAR, (findViewById(R.id.i_txt_harvest_title)), (int) (575 * scale), (int) (64 * scale));
        LayoutUtil.setSize(LayoutType.LINEAR, (findViewById(R.id.i_btn_confirm)), (int) (278 * scale), (int) (80 * scale));
        LayoutUtil.setMargin(LayoutType.LINEAR, (findViewById(R.id.i_img_fruit)), -100000, (int) (20 * scale), -100000, (int) (20 * scale));
        LayoutUtil.setMargin(LayoutType.LINEAR, (findViewById(R.id.i_btn_confirm)) , -100000, (int) (15 * scale), -100000, (int) (15 * scale));

        ((TextView)findViewById(R.id.i_txt_harvest_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * scale)) ;
        ((TextView)findViewById(R.id.i_txt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * scale)) ;
        ((TextView)findViewById(R.id.i_txt_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * scale)) ;
        ((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * scale)) ;

        // Text sizes above are given in raw pixels, so they scale together with the view sizes.
        LayoutUtil.setMargin(LayoutType.LINEAR, (findViewById(R.id.i_txt_noti_desc)) , 0, (int) (10 * scale), 0, 0);
        
        Button buy_ticket = (Button)findViewById(R.id.i_btn_gacha_buy_ticket) ;
        Button buy_dona = (Button)findViewById(R.id.i_btn_gacha_buy_dona) ;
        Button btn_negative = (Button)findViewById(R.id.i_btn_repeat_negative) ;
        // The three repeat buttons get the same scaled size and top gap so they line up in the
        // repeat area.
        LayoutUtil.setSize(LayoutType.LINEAR, (buy_ticket), (int) (278 * scale), (int) (78 * scale));
        LayoutUtil.setSize(LayoutType.LINEAR, (buy_dona), (int) (278 * scale), (int) (78 * scale));
        LayoutUtil.setSize(LayoutType.LINEAR, (btn_negative), (int) (278 * scale), (int) (78 * scale));
        LayoutUtil.setMargin(LayoutType.LINEAR, (buy_ticket) , 0, (int) (10 * scale), 0, 0);
        LayoutUtil.setMargin(LayoutType.LINEAR, (buy_dona) , 0, (int) (10 * scale), 0, 0);
        LayoutUtil.setMargin(LayoutType.LINEAR, (btn_negative) , 0, (int) (10 * scale), 0, 0);

        // These size the side and bottom pieces of the popup background frame from the same scale.
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int) (22 * scale), -100000);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int) (22 * scale), -100000);
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int) (22 * scale), (int) (46 * scale));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000, (int) (46 * scale));
        LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int) (22 * scale), (int) (46 * scale));
	}
	
	/**
	 * Set in prepare and read in onAttachedToWindow to choose the thumbnail path.
	 */
	private String iconFname ;
	private String itemkind ;
	private Context context ;
	/**
	 * Boxed flags, filled from getBoolean in prepare before they are unboxed in the repeat check.
	 */
	private Boolean repeat_buy_ticket ;
	private Boolean repeat_buy_dona ;
	private int price ;
	/**
	 * Captured during construction, so a later change on the director does not affect an open
	 * dialog.
	 */
	private boolean isShopRental = PocketColonyDirector.getInstance().isShopRental ;
	
	/**
	 * Bundle keys that callers use to fill the arguments passed to prepare.
	 */
	public static final String DATA_KEY_B_REPEAT_BUY_TICKET = "repeat_buy_ticket" ;
	public static final String DATA_KEY_B_REPEAT_BUY_DONA = "repeat_buy_dona" ;
	public static final String DATA_KEY_B_REPEAT_PRICE = "repeat_price" ;
	
    public static final String DATA_KEY_S_DISPVALUE     = "dispvalue";
    
    public static final String DATA_KEY_S_ICON = "icon" ;
    public static final String DATA_KEY_S_KIND = "kind" ;
    public static final String DATA_KEY_B_DISPFLAG = "dispflag" ;
    public static final String DATA_KEY_S_NAME = "name" ;
    public static final String DATA_KEY_S_ITEMKIND = "itemkind" ;
    
    public static final double FONT_RATE		= 0.039 ;
    
    
	/**
	 * Opaque ARGB color applied to the item name span in the first message.
	 */
	private static final int COLOR_NAME = 0xFFD50007 ;
}
