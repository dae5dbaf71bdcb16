/*
 * Shows a popup announcing a gacha event reward: a title image, a banner image, an optional reward
 * thumbnail, a message whose height follows its wrapped line count, and one or two buttons.
 * Callers build the argument bundle with one of the static makeBundle overloads. prepare reads
 * that bundle, runs fitLayout to scale every view from a 640-unit-wide design to the real screen
 * width, then fills in text and images. fitLayout and the thumbnail step both branch on the
 * inherited userData2, and both run only after super.prepare. Block and unblock confirmations open
 * the profile dialog with a bundle from makeParamsForProfile.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.userinfo.ProfileM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class GachaResultEventDialog extends AbstractCommonDialog
{
	public final static String DATA_KEY_S_TITLE = "title";
	public final static String DATA_KEY_S_MESSAGE = "message";
	public final static String DATA_KEY_I_BUTTONS = "buttons";

	public final static String DATA_KEY_SA_BUTTON_NAMES = "buttonNames";
	public final static double FONT_RATE = 0.039;
	private TextView txtDesc = null;

	private ImageCacheManager iconImageManager;

	/**
	 * Scale factor from a 640-unit-wide design to the actual screen width in pixels, computed once
	 * per instance. Every size in fitLayout and prepare is multiplied by it and truncated to int;
	 * for example, a 1080 px screen gives 1.6875, so the 28-unit text size becomes (int)47.25 = 47
	 * px.
	 */
	private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
	private Context context;

	private Activity owner = null;

	public GachaResultEventDialog( Context context )
	{
		super( context );

		this.context = context;

		setContentView( R.layout.pop_gacha_event_result );

		// Registers both the two-button row and the three-button row; prepare later hides the
		// three-button row and shows only the two-button one.
		registerButtons( R.id.i_btn_negative, R.id.i_btn_positive );
		registerButtons( R.id.i_btn_negative_1, R.id.i_btn_positive_1, R.id.i_btn_uncertain_1 );

		// The back key is tied to the negative button, which is also the one kept as the lone
		// confirm button in single-button mode.
		setBackbuttonRefButton( R.id.i_btn_negative );

		owner = ( context instanceof Activity ) ? (Activity) context : null;
		iconImageManager = ImageCacheManager.getInstance( );
	}

	@Override
	public void prepare( Bundle params )
	{
    	// Without arguments nothing is prepared, not even the layout scaling.
    	if( params == null )
			return;

		super.prepare( params );
		// fitLayout runs after super.prepare and branches on userData2; the description view it
		// positions is adjusted again below.
		fitLayout();

		// An empty title hides the title view entirely instead of leaving a blank line; an empty
		// message does the same to the description below.
		if( params.getString(DATA_KEY_S_TITLE).length() == 0 )
		{
	    	( (TextView) findViewById( R.id.i_txt_title ) ).setVisibility( View.GONE );
		}
		else
		{
	    	( (TextView) findViewById( R.id.i_txt_title ) ).setText( params.getString( DATA_KEY_S_TITLE ) );
		}

		params.getString("itemname");

    	txtDesc = ( (TextView) findViewById( R.id.i_txt_noti_desc ) );
		if( params.getString(DATA_KEY_S_MESSAGE).length() == 0 )
		{
			txtDesc.setVisibility( View.GONE );
		}
		else
		{
			txtDesc.setText( params.getString( DATA_KEY_S_MESSAGE ) );
		}

		
		FrameLayout.LayoutParams txtLayout = (FrameLayout.LayoutParams)txtDesc.getLayoutParams();
		txtLayout.leftMargin = 0;
		txtLayout.rightMargin = 0;
		txtDesc.setLayoutParams(txtLayout);

		
		// The height depends on the wrapped line count, which is only known after layout, so it is
		// set from a one-shot global layout listener.
		ViewTreeObserver vto = txtDesc.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
		    @Override
		    public void onGlobalLayout( )
		    {
	    		// Gives one line-height of 40 scaled units per line plus one extra line. With a
	    		// factor of 1.6875 the unit is (int)67.5 = 67 px, so a two-line message gets 67 *
	    		// 3 = 201 px.
	    		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, txtDesc, (int)(40.0 * mFactorSW) * ( txtDesc.getLineCount() + 1 ));
	    		txtDesc.setPadding(0, (int)(7.0*mFactorSW), 0, (int)(7.0*mFactorSW));
	    		// The listener removes itself after the first pass, because setting the height
	    		// triggers another layout that would otherwise call it again.
	    		txtDesc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		});

		// When userData2 is a ticket-purchase reward item, its thumbnail path is built from item
		// number, type and kind and loaded from local storage into the reward image view.
		if(userData2 instanceof GachaM.BuyWithTicketResultData.RewardItem)
		{
			GachaM.BuyWithTicketResultData.RewardItem rewardItem = (GachaM.BuyWithTicketResultData.RewardItem)userData2;

			String item_path = PC_ItemFolderPolicy.getPokeminiItemThumbPath( rewardItem.item_no, rewardItem.item_type, rewardItem.item_kind );

			DebugManager.printLog("devtag", "event item path: " + item_path);
			ImageView mochihead_img = (ImageView)findViewById(R.id.bg_popup_mochi_img);
			iconImageManager.findFromLocal(context, item_path, mochihead_img, false);
		}

		String path = "";
		ImageView mochi_gift = (ImageView)findViewById( R.id.bg_popup_event_title );		
		// Both banner paths are built as resource language code + "/image2/common/bg/" + file
		// name, so the art varies with the language code; this one loads img_title into
		// bg_popup_event_title.
		path = String.format(Locale.getDefault(), "%s/%s%s%s", PocketColonyDirector.getInstance().getResLangCode(), "image2/", "common/bg/", "img_title@2x.png" );
		iconImageManager.findFromLocal( context, path, mochi_gift, false );

		ImageView mochi_gift_title = (ImageView)findViewById( R.id.bg_popup_event_img );		
		// img_pika goes into bg_popup_event_img, which fitLayout sized to 448 x 372 units.
		path = String.format( Locale.getDefault(), "%s/%s%s%s", PocketColonyDirector.getInstance().getResLangCode(), "image2/", "common/bg/", "img_pika@2x.png" );
		iconImageManager.findFromLocal( context, path, mochi_gift_title, false );

		// Only the two-button row is shown, so the three registered _1 buttons stay hidden in this
		// popup.
		findViewById( R.id.i_lay_buttons_3 ).setVisibility( View.GONE );
		findViewById( R.id.i_lay_buttons ).setVisibility( View.VISIBLE );

		Button btnPositive = ((Button)findViewById(R.id.i_btn_positive ));
		Button btnNegative = ((Button)findViewById( R.id.i_btn_negative ));
		// A missing button count defaults to 1, so bundles from the two-argument makeBundle get a
		// single button. In that mode the positive button is hidden, and the negative one becomes
		// a confirm button with the positive-style background. Any other count leaves both buttons
		// as the layout defines them.
		if( params.getInt( DATA_KEY_I_BUTTONS, 1 ) == 1 )
		{
			btnPositive.setVisibility( View.GONE );
			btnNegative.setText( R.string.l_confirm );
			btnNegative.setBackgroundResource(R.drawable.btn_pop_positive_228_x);
		}
	}

	@Override
    public void onAttachedToWindow()
	{
        super.onAttachedToWindow();
    }

	/**
	 * Minimal bundle with just title and message; because it has no button count, prepare treats
	 * it as single-button.
	 */
	public static Bundle makeBundle( String title, String message )
	{
		Bundle params = new Bundle();
		params.putString( DATA_KEY_S_TITLE, title );
		params.putString( DATA_KEY_S_MESSAGE, message );
		return params;
	}

	/**
	 * Each wider overload builds on this one. It adds "userdata" and then "userdata2", which uses
	 * the same key whatever its type.
	 */
	public static Bundle makeBundle( String title, String message, int buttons )
	{
		Bundle params = makeBundle( title, message );
		params.putInt( DATA_KEY_I_BUTTONS, buttons );
		return params;
	}
	// with userdata
	public static Bundle makeBundle( String title, String message, int buttons, int userdata )
	{
		Bundle params = makeBundle( title, message, buttons );
		params.putInt( "userdata", userdata );
		return params;
	}
	// with userdata(String)
	public static Bundle makeBundle( String title, String message, int buttons, int userdata, String userdata2 )
	{
		Bundle params = makeBundle( title, message, buttons );
		params.putInt( "userdata", userdata );
		// A null userdata2 is left out of the bundle rather than stored as null.
		if( userdata2 != null )
			params.putString( "userdata2", userdata2 );
		return params;
	}
	// with userdata(Integer)
	public static Bundle makeBundle( String title, String message, int buttons, int userdata, Integer userdata2 )
	{
		Bundle params = makeBundle( title, message, buttons );
		params.putInt( "userdata", userdata );
		if( userdata2 != null )
			params.putInt( "userdata2", userdata2 );
		return params;
	}
	// w/BBS type
	public static Bundle makeBundle( String title, String message, int buttons, int userdata, Integer userdata2, int bbstype )
	{
		Bundle params = makeBundle( title, message, buttons );
		params.putInt( "userdata", userdata );
		if( userdata2 != null )
			params.putInt( "userdata2", userdata2 );
		// bbstype is stored only when positive; zero or a negative value leaves the key absent.
		if( bbstype > 0 )
			params.putInt( "bbstype", bbstype );
		return params;
	}
	// with userdata(Long)
	public static Bundle makeBundle( String title, String message, int buttons, int userdata, Long userdata2 )
	{
		Bundle params = makeBundle( title, message, buttons );
		params.putInt( "userdata", userdata );
		if( userdata2 != null )
			params.putLong( "userdata2", userdata2 );
		return params;
	}
	// with userdata(Serializable)
	public static Bundle makeBundle( String title, String message, int buttons, int userdata, Serializable userdata2 )
	{
		// The overload chosen follows the static type of userdata2: String, Integer and Long
		// arguments bind to their own overloads, so only other Serializable types reach this one.
		Bundle params = makeBundle( title, message, buttons );
		params.putInt( "userdata", userdata );
		if( userdata2 != null )
			params.putSerializable( "userdata2", userdata2 );
		return params;
	}

	@Override
	public boolean handlePopupButtons( View v, int action, Object param )
    {
    	// Block and unblock confirmations both reopen the profile dialog and differ only in the
    	// block flag, "Y" or "N". While the owner activity is finishing the dialog is skipped, but
    	// the action is still reported as handled. Any other action goes to the base class.
    	if( action == POP_REQ_BLOCK_MODIFY_CONFIRMED )
		{
			if( !getOwnerActivity().isFinishing( ) )
				getOwnerActivity().showDialog( DID_PROFILE,
					makeParamsForProfile( "Y" ) );

			return true;
		}
		else if( action == POP_REQ_UNBLOCK_MODIFY_CONFIRMED )
		{
			if( !getOwnerActivity().isFinishing( ) )
				getOwnerActivity().showDialog( DID_PROFILE,
					makeParamsForProfile( "N" ) );

			return true;
		}
		return super.handlePopupButtons( v, action, param );
	}

	/**
	 * Builds the bundle for the profile dialog and writes block_flag into the director's
	 * shared ProfileM.
	 */
	public Bundle makeParamsForProfile( String block_flag )
	{
		// Uses the colonian set stored on the director if there is one; otherwise builds one from
		// the current room's mid.
		ProfileDialog.UserColonianIdSet colonianIdSet = PocketColonyDirector.getInstance().getColonianSet();

		if (colonianIdSet == null)
			colonianIdSet = new ProfileDialog.UserColonianIdSet( PocketColonyDirector.getInstance().getRoomMid( ) );

		ProfileM profile = PocketColonyDirector.getInstance().getProfileModel();
		// The model is changed in place before it goes into the bundle, not copied.
		profile.block = block_flag;

		Bundle bundle = new Bundle();
		bundle.putSerializable( "profile", profile );
		bundle.putInt( "userdata", DID_PROFILE );
		bundle.putSerializable( "userdata2", colonianIdSet );
		bundle.putBoolean( "toRoom", true );

		// The stored set is cleared after use, so the next call falls back to the room-based set
		// unless a new one is stored first.
		PocketColonyDirector.getInstance().setColonianSet(null);
		return bundle;
	}
	
	/**
	 * Sizes and places each popup piece in 640-unit design coordinates scaled by mFactorSW,
	 * including the three-button row that prepare keeps hidden.
	 */
	private void fitLayout()
	{
    	LayoutUtil.setPositionAndSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_event_title), (int)(0 * mFactorSW) , (int)(0 * mFactorSW), (int)(372 * mFactorSW), (int)(132 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup_event_img), (int)(448 * mFactorSW) , (int)(372 * mFactorSW));
    	
    	// Calling equals on the literal sends a null or non-string userData2 to the default
    	// branch. The two addtionitems variants place the message at 15 or 55 units instead of 75,
    	// and set the reward image to 288 x 190 with a vertical offset of -20 or -40 units; the
    	// default branch only sizes it to 265 x 170.
    	if ("addtionitems_egacha".equals(userData2))
    	{
    		LayoutUtil.setPosition( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_noti_desc), (int)(15 * mFactorSW), (int)(0 * mFactorSW));
    		LayoutUtil.setPositionAndSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup_mochi_img), 0, (int)(-20 * mFactorSW), (int)(288 * mFactorSW), (int)(190 * mFactorSW));
    	}
    	else if ("addtionitems".equals(userData2))
    	{
    		LayoutUtil.setPosition( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_noti_desc), (int)(55 * mFactorSW), (int)(0 * mFactorSW));
    		LayoutUtil.setPositionAndSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup_mochi_img), 0, (int)(-40 * mFactorSW), (int)(288 * mFactorSW), (int)(190 * mFactorSW));
    	}
    	else
    	{
    		LayoutUtil.setPosition( LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_noti_desc), (int)(75 * mFactorSW), (int)(0 * mFactorSW));
    		LayoutUtil.setSize( LayoutUtil.LayoutType.FRAME, findViewById(R.id.bg_popup_mochi_img), (int)(265 * mFactorSW), (int)(170 * mFactorSW));
    	}
    	
    	((TextView)findViewById(R.id.i_txt_noti_desc)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(28 * mFactorSW));
    	((Button)findViewById(R.id.i_btn_negative)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(28 * mFactorSW));
    	((Button)findViewById(R.id.i_btn_positive)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int)(28 * mFactorSW));
    	((Button)findViewById(R.id.i_btn_negative)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
    	((Button)findViewById(R.id.i_btn_positive)).setPadding(0, 0, 0, (int)(12 * mFactorSW));
    	
    	// Border pieces are 22 units wide on the sides and 34 units tall along the top and bottom
    	// edges.
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml), (int)(22 * mFactorSW) , -100000 );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr), (int)(22 * mFactorSW) , -100000 );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_ml_sub), (int)(22 * mFactorSW) , -100000 );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mr_sub), (int)(22 * mFactorSW) , -100000 );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_lb), (int)(22 * mFactorSW) , (int)(34 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_mb), -100000 , (int)(34 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_rb), (int)(22 * mFactorSW) , (int)(34 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bgi_fam_popup_lt), (int)(22 * mFactorSW), (int)(34 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bgi_fam_popup_t), -100000, (int)(34 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bgi_fam_popup_rt), (int)(22 * mFactorSW), (int)(34 * mFactorSW) );

    	
    	// Two-button row: 80 units tall, holding 228 x 80 buttons.
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_buttons), -100000 , (int)(80	 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_negative), (int)(228 * mFactorSW) , (int)(80 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_positive), (int)(228 * mFactorSW) , (int)(80 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.bg_popup_buttom), (int)(463 * mFactorSW) , (int)(34 * mFactorSW) );
    	
    	// Three-button row buttons are 378 x 80 units with 23 units of bottom padding.
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_negative_1), (int)(378 * mFactorSW) , (int)(80 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_positive_1), (int)(378 * mFactorSW) , (int)(80 * mFactorSW) );
    	LayoutUtil.setSize( LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_uncertain_1), (int)(378 * mFactorSW) , (int)(80 * mFactorSW) );
    	
    	((Button)findViewById(R.id.i_btn_negative_1)).setPadding(0, 0, 0, (int)(23 * mFactorSW));
    	((Button)findViewById(R.id.i_btn_positive_1)).setPadding(0, 0, 0, (int)(23 * mFactorSW));
    	((Button)findViewById(R.id.i_btn_uncertain_1)).setPadding(0, 0, 0, (int)(23 * mFactorSW));
	}
}
