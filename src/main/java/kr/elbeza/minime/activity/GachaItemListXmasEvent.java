/*
 * Builds a portrait screen that shows the Christmas-event gacha collection as a grid of item cards
 * under a summary header. onCreate creates a vertical root layout and adds the view from
 * getHeader, which loads mData from PocketColonyDirector and counts collected items into mCompNum.
 * It then fills a scroll view with rows from getView, three cells per row, and lays a cloud image
 * over the top of the scroll view. getHeader must run before any getView call, because getCount
 * and getView read mData and each getView call advances the shared cursor mTotalCount. Most sizes
 * are fractions of the screen width, and onStart/onStop open and close a Flurry analytics session.
 */
package kr.elbeza.minime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class GachaItemListXmasEvent extends AbstractActivity implements View.OnClickListener{
    
	/* ******************************************************************************************************************
     * Constants
     * ******************************************************************************************************************
     */	
	public static final double   FONT_RATE   = 1 * 0.039;
	

    /* ******************************************************************************************************************
     * Private Members
     * ******************************************************************************************************************
     */	
	private LayoutInflater                  			mInflater             	= null;
	
	/**
	 * Number of items whose collectcnt is above zero; only getHeader increments it, and it decides
	 * which progress labels the header shows.
	 */
	private int              					  		mCompNum				= 0;
	/**
	 * Index of the next data position a row will read; getView adds one per cell, including blank
	 * filler cells, so after n rows it equals 3n.
	 */
	private int              					  		mTotalCount			= 0;

	private ImageCacheManager     							 	mCacheManager  = null;
	
	/**
	 * Filled by getHeader and null until then; getCount treats null as zero items.
	 */
	private List<GachaM.CollectionResultData.Item>    mData;
	private ScrollView								 mScrollView;
	private LinearLayout 										 mListContainer;
	private ImageView												mButtonBanner;	
	private LinearLayout											 mMainLayout;
	
	/**
	 * Read from the "ba_direct" extra; when true, the screen opens without the slide-in animation
	 * and closes with ani_exit instead of the reverse slide.
	 */
	private boolean													 mIsCalledDirect =false;

    /* ******************************************************************************************************************
     * Override Methods
     * ******************************************************************************************************************
     */	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The orientation lock is wrapped so that an exception from it is ignored and the screen
		// is still built.
		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch(Exception e){

		}
		
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCacheManager = ImageCacheManager.getInstance();
		
		mMainLayout = new LinearLayout(getBaseContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView( mMainLayout );
		
		
		// The extra is read only when the intent carries extras; otherwise the flag stays false
		// and the slide animation is used.
		if(getIntent().getExtras() != null){
			mIsCalledDirect=getIntent().getBooleanExtra("ba_direct", false);
		}
		if(mIsCalledDirect == false){
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		}
		// getHeader must come before getCount below, since it is what loads mData; called later,
		// getCount would return 0 and no rows would be built.
		View v = getHeader();
		if(v != null){
			mMainLayout.addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		mScrollView = new ScrollView(this);	
		mScrollView.setBackgroundResource( R.drawable.bg_collectionlist );
		mListContainer = new LinearLayout(this);
		mListContainer.setOrientation(LinearLayout.VERTICAL);
		
		// three items per row
		int max = getCount() / 3; 
		// Ceiling division so a partial last row still gets built, e.g. 7 items give 7/3 = 2 plus
		// 1 for the remainder, so 3 rows, the last with two blank cells.
		if(getCount() % 3 != 0 ) max = max  +1;
		
		for(int i = 0 ; i < max ; i++)
		{
			mListContainer.addView( getView());
		}
		mScrollView.addView( mListContainer );
		
		
		// The frame stacks the scroll view and the cloud; the cloud is added second, so it is
		// drawn over the top of the list.
		FrameLayout frame = new FrameLayout(this);
		frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		frame.addView(mScrollView);
		
		ImageView cloud = new ImageView(this);				
		cloud.setImageResource(R.drawable.bgi_gachacolle_cloud_xmas);
		cloud.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		frame.addView(cloud);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)cloud.getLayoutParams();
		// The cloud is 17.2% of the screen width tall (110 px at 640 px wide), while its -80 top
		// margin is a fixed pixel offset that does not scale.
		layoutParams.height = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.1720);
		layoutParams.topMargin =-80;
		cloud.setLayoutParams(layoutParams);		
		
		mScrollView.setFadingEdgeLength( 0 );
		mScrollView.setVerticalFadingEdgeEnabled( false );				
		// Zero height with weight 1 makes the frame take all the vertical space left under the
		// header.
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0 );
		layoutParams3.weight = 1.0f;
		mMainLayout.addView(frame,layoutParams3);
	}
	
	public View getHeader() 
	{	
		// Loads the shared item list that getCount and getView later read.
		mData = PocketColonyDirector.getInstance().getArrayListObject();
		

		FrameLayout hdr = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_colle_list_header_xmas, null);
	    
	    final int viewWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		// Converts sizes from a 640 px wide layout, e.g. a 720 px screen gives 1.125, so the 70 px
		// back button becomes 78 px wide.
		double rateW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

	    FrameLayout lay = (FrameLayout)hdr.findViewById(R.id.i_lay_gacha_list_header);
	    lay.setBackgroundResource( R.drawable.bg_title );
	    FrameLayout.LayoutParams laylayoutParams = (FrameLayout.LayoutParams)lay.getLayoutParams();		    
	    laylayoutParams. height = (int)(PC_Variables.getDisplayMetrics(null).screenWidth * 0.1906);
	    laylayoutParams. width    = viewWidth * 1;
	    hdr.setLayoutParams(laylayoutParams);
	     
	    // hidden back button
	    Button btnOpen = (Button)hdr.findViewById(R.id.i_btn_backe);
	    // The back button is hidden, but it is still sized and given this activity as its click
	    // listener.
	    btnOpen.setVisibility(View.GONE);
	    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)btnOpen.getLayoutParams();
	    layoutParams.width  = (int)(rateW*70.0);
	    layoutParams.height = (int)(rateW*74.0);
	    layoutParams.leftMargin = (int)(rateW*18.0);
	    layoutParams.topMargin = (int)(rateW*10.0);
	    btnOpen.setLayoutParams(layoutParams);
	    btnOpen.setOnClickListener(this);
	     
	     
	    // add title image
	    final Drawable titleImage =  getResources().getDrawable(R.drawable.title_itemlist_xmas);
	    if(titleImage != null){
	      ImageView title = (ImageView)hdr.findViewById(R.id.i_img_title);
	      title.setImageDrawable(titleImage);
	      // The cast expects the title drawable to be a BitmapDrawable; its pixel width and
	      // height, scaled by rateW, become the title view's size.
	      Bitmap bm  =  ((BitmapDrawable)titleImage).getBitmap();
	      int _h     = bm.getHeight();
	      int _w     = bm.getWidth();
	      LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,title,-100000,(int)(10*rateW),-100000, -100000, (int)(_w*rateW), (int)(_h*rateW));
	    }


	    Button btn = (Button)hdr.findViewById(R.id.i_btn_close_all);
	    layoutParams = (FrameLayout.LayoutParams)btn.getLayoutParams();
	    layoutParams.width  = (int)(viewWidth*0.1125);
	    layoutParams.height = (int)(viewWidth*0.1219);
	    layoutParams.setMargins(0, (int)(viewWidth*0.0156), (int)(viewWidth*0.0281), 0);
	    btn.setLayoutParams(layoutParams);
	    btn.setOnClickListener(this);

	    FrameLayout f_layer = (FrameLayout)hdr.findViewById(R.id.i_lay_bgi_gachacolle_top);
	    f_layer = (FrameLayout)hdr.findViewById(R.id.i_lay_bgi_gachacolle_top);
	    f_layer.setBackgroundResource(R.drawable.bgi_gachacolle_itemlist_xmas);
	    layoutParams = (FrameLayout.LayoutParams)f_layer.getLayoutParams();
	    layoutParams.width  = viewWidth;
	    layoutParams.height = (int)(viewWidth*0.4031);   
	    f_layer.setLayoutParams(layoutParams);
	    

	    f_layer = (FrameLayout)hdr.findViewById(R.id.i_lay_totalnum);
	    layoutParams = (FrameLayout.LayoutParams)f_layer.getLayoutParams();
	    layoutParams.setMargins(0, 0, 0, (int)(viewWidth*0.08));
	    f_layer.setLayoutParams(layoutParams);
	      

	    ImageView img = (ImageView)hdr.findViewById(R.id.i_img_totalnum);
	    img.setBackgroundResource (R.drawable.lbl_gachacolle_totalnum_xmas);
	    layoutParams = (FrameLayout.LayoutParams)img.getLayoutParams();
	    layoutParams.width  = (int)(viewWidth*0.4734);
	    layoutParams.height = (int)(viewWidth*0.0875);
	    img.setLayoutParams(layoutParams);

	    img     = (ImageView)hdr.findViewById(R.id.i_img_nowgetnum);
	    img.setBackgroundResource (R.drawable.lbl_gachacolle_nowgetnum_xmas);
	    layoutParams = (FrameLayout.LayoutParams)img.getLayoutParams();
	    layoutParams.width  = (int)(viewWidth*0.3468);
	    layoutParams.height = (int)(viewWidth*0.0828);
	    layoutParams.setMargins((int)(viewWidth*0.2200), (int)(viewWidth*0.0), 0, 0);
	    img.setLayoutParams(layoutParams);

	    img     = (ImageView)hdr.findViewById(R.id.i_img_lbl_gacha_complete);
	    img.setBackgroundResource (R.drawable.lbl_gachacolle_complete_xmas);
	    layoutParams = (FrameLayout.LayoutParams)img.getLayoutParams();
	    layoutParams.width  = (int)(viewWidth*0.3140);
	    layoutParams.height = (int)(viewWidth*0.0900);
	    img.setLayoutParams(layoutParams);
	       
	    
	    // count collected items
	    for(GachaM.CollectionResultData.Item vo: mData)
	    {
	      // Counts owned items; an item with collectcnt 0 is not counted.
	      if( vo.collectcnt > 0 )
	        mCompNum++;
	    }


	    TextView textview = (TextView)hdr.findViewById(R.id.i_txt_gacha_colle_kind);
	    // Truncated to whole pixels before use; the same size is reused for the collected-count
	    // text.
	    float fontSize = (int)(viewWidth*FONT_RATE*2.0);
	    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
	    layoutParams = (FrameLayout.LayoutParams)textview.getLayoutParams();
	    layoutParams.setMargins((int)(viewWidth*-0.0150), 0, 0, 0);
	    textview.setLayoutParams(layoutParams);	      

	    // The left text always shows the total number of items.
	    textview.setText( String.valueOf(mData.size()));
	    // Three header states: everything owned shows only the complete label; nothing owned hides
	    // both labels and lowers the total block's bottom margin from 8% to 3.5% of the width;
	    // otherwise the owned count is shown. An empty list has 0 owned of 0 items, so it shows
	    // the complete label.
	    if( mCompNum == mData.size() )
	    {
	      hdr.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
	      hdr.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	
	    	if( mCompNum == 0 )
        {
          hdr.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
          hdr.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
          f_layer = (FrameLayout)hdr.findViewById(R.id.i_lay_totalnum);
          layoutParams = (FrameLayout.LayoutParams)f_layer.getLayoutParams();
          layoutParams.setMargins(0, 0, 0, (int)(viewWidth*0.035));
          f_layer.setLayoutParams(layoutParams);
        }
	    	else
	    	{
		      textview = (TextView)hdr.findViewById(R.id.i_txt_gacha_colle_rest);
		      textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		      layoutParams = (FrameLayout.LayoutParams)textview.getLayoutParams();
		      layoutParams.setMargins((int)(viewWidth*0.6800), 0, 0, (int)(viewWidth*0.01));
		      textview.setLayoutParams(layoutParams);	      
	
		      textview.setText( String.valueOf(mCompNum));
		      hdr.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
		      hdr.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.VISIBLE);
	    	}
	    }
	    
	    return hdr;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session with the key held by the director; onStop ends it, so each
		// start is paired with one stop.
		FlurryAgent.onStartSession( this, PocketColonyDirector.getInstance().getFlurrySessionKey() );
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession( this );
	}	

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed are ignored.
		if(v.getId() == R.id.i_btn_close_all){
			onClose(v);
		}else if(v.getId() == R.id.i_btn_backe){
			onBackPressed();
		}else if(v.getId() == R.id.i_btn_gacha_shop_banner){
			// The shop banner acts only while visible: it opens AvatarActivity on the gacha shop
			// screen with shop mode off and closes this screen.
			if(v.getVisibility() == View.VISIBLE){
				Intent intent = new Intent(this, AvatarActivity.class);
				intent.putExtra("ba_shop_mode", false);
				intent.putExtra("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP);
				startActivity(intent);
				finish();
			}
		}

	}
	
	

	@Override
	public void onBackPressed() {
		// The exit animation mirrors the entry choice in onCreate: a reverse slide for normal
		// entry, or no enter animation plus ani_exit for direct entry.
		finish();
		if(mIsCalledDirect == false){
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); //화면 에니메이션이 적용 되는 효과 onCreate 에니메이션과 반대
		}else{
			overridePendingTransition(0,R.anim.ani_exit);
		}
		
	}

	/********************************/
	/************* Item ************/
	/********************************/
	public View getView() 
	{	
		LinearLayout		ll				= new LinearLayout(this);
    	ll.setOrientation(LinearLayout.HORIZONTAL);
    	
    	// Builds one row from the three positions starting at mTotalCount, e.g. the second call
    	// covers indices 3, 4 and 5.
    	int startEnd = mTotalCount + 3;
    	
		int position = mTotalCount;
		
		ColorMatrix  matrix =  new ColorMatrix();
		matrix.setSaturation(0);
		
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		for (; position < startEnd; position++)
		{

			// Each cell is inflated fresh from the thumbnail layout and then resized relative to
			// the screen width.
			FrameLayout childLayout = (FrameLayout)mInflater.inflate(R.layout.itm_gacha_colle_thumb, null);

		    // frame
		    ImageView img  = (ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame);
		    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)img.getLayoutParams();
		    layoutParams.width  = (int)(screenWidth*0.3015);
		    layoutParams.height = (int)(screenWidth*0.4031);
		    layoutParams.setMargins(0, (int)(screenWidth*0.065), 0, 0);
		    img.setLayoutParams(layoutParams);
		    
		    // image
		    img  = (ImageView)childLayout.findViewById(R.id.i_img_gacha_colle);
		    layoutParams = (FrameLayout.LayoutParams)img.getLayoutParams();
		    layoutParams.width  = (int)(screenWidth*0.2406);
		    layoutParams.height = (int)(screenWidth*0.2125);
		    layoutParams.setMargins(0, (int)(screenWidth*0.13), 0, 0);
		    img.setLayoutParams(layoutParams);
		    
		    //get label
		    ImageView getI = (ImageView)childLayout.findViewById(R.id.i_img_get_label);
		    getI.setImageResource(R.drawable.icn_get);
		    layoutParams = (FrameLayout.LayoutParams)getI.getLayoutParams();
		    layoutParams.width  = (int)(screenWidth*0.3453);
		    layoutParams.height = (int)(screenWidth*0.3250);
		    // A negative top margin lifts the GET label above the card's top edge.
		    layoutParams.setMargins(0, (int)(screenWidth*-0.0480), 0, 0);
		    getI.setLayoutParams(layoutParams);

		    //item name
		    TextView title = (TextView)childLayout.findViewById(R.id.i_txt_gacha_colle);
		    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth*FONT_RATE*0.85));
		    title.setTextColor(Color.WHITE);
		    
		    // set value, visibility or invisible
			if(position < getCount()) 
			{
				// The item's kind selects the folder helper for its image path: user items, room
				// or dish food, planet, or face part.
				GachaM.CollectionResultData.Item  	item 			= mData.get(position);
				String 								imgPath 		= "";
				String 								fileName 	= item.buildFileName();

				if(item.isItemKindUserItem()){
					if(item.itemtype.equals("hair")){
						imgPath = PC_ItemFolderPolicy.itemImagePathWithName(fileName);
						// String.replace swaps every occurrence of "hair" in the full path, not
						// only in the file name.
						imgPath = imgPath.replace("hair", "thair");
					}else{
						imgPath = PC_ItemFolderPolicy.itemImagePathWithName(fileName);
					}
				}else if (item.isItemKindRoom() || item.isItemKindDishFood()){
					imgPath = PC_ItemFolderPolicy.objectImagePathWithName(fileName);
				}else if ( item.isItemKindPlanet()){
					imgPath = PC_ItemFolderPolicy.planetImagePathWithName(fileName);
				}else if( item.isItemKindFacePart() ){
					imgPath = PC_ItemFolderPolicy.FacePartPathWithName(fileName);
				}
				
				title = (TextView)childLayout.findViewById(R.id.i_txt_gacha_colle);
			    layoutParams = (FrameLayout.LayoutParams)title.getLayoutParams();
			    layoutParams.setMargins(0, 0, 0, (int)(screenWidth*0.03));
				layoutParams.width = (int)(screenWidth*0.2600);
				title.setLayoutParams(layoutParams);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextColor(Color.WHITE);
				title.setText(item.itemname);
				img  = (ImageView)childLayout.findViewById(R.id.i_img_gacha_colle);
				
				DebugManager.printLog(imgPath);
				
				// Loads the item picture into the inner image view; img is reassigned to the frame
				// view only after this call.
				mCacheManager.findFromLocal(this, imgPath, img, false);
				// Unowned items get the gcard_off frame and no GET label; owned items get gcard_on
				// and a visible label.
				if(item.collectcnt == 0)
				{
					img  = (ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame);
					img.setImageResource(R.drawable.gcard_off);
					childLayout.findViewById(R.id.i_img_get_label).setVisibility(View.GONE);
				}
				else
				{
					img  = (ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame);
					img.setImageResource(R.drawable.gcard_on);

					title = (TextView)childLayout.findViewById(R.id.i_txt_gacha_colle);
					title.setTextColor(Color.WHITE);
					
					childLayout.findViewById(R.id.i_img_get_label).setVisibility(View.VISIBLE);		
				}

			}
			else
			{
				// Cells past the end of the data are made INVISIBLE rather than GONE, so they
				// still take a third of the row and keep the columns aligned.
				childLayout.setVisibility(View.INVISIBLE);
			}
			
			ll.addView(childLayout);
		    LinearLayout.LayoutParams parentLayoutParams = (LinearLayout.LayoutParams)childLayout.getLayoutParams();
		    // Equal weights split the row width evenly across the three cells.
		    parentLayoutParams.weight = 1.0f; 
		    parentLayoutParams.setMargins(0, (int)(screenWidth*0.035), 0, 0);
			childLayout.setLayoutParams(parentLayoutParams);
			// Advanced for every cell, so the next row starts exactly three positions later.
			mTotalCount++;
		}
		
		return ll;
	}
	
	public int getCount(){
		// Zero until getHeader has loaded mData.
		return mData == null ? 0 : mData.size();
	}
	
	public View getFooter() {
		// Always returns null; onCreate adds no footer.
		return null;
	}
}
