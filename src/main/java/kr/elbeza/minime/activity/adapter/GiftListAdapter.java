/*
 * Binds a gift list to rows that show either one present or a loading row. A present row picks its
 * thumbnail path and type icon from the item's kind, shows a new badge for unchecked received
 * gifts, and shows the sender or recipient name and a formatted date. Binding a loader row
 * (ui_loader) starts a PresentThread for the next 20 rows from presents.rowno. On completion, work
 * moves to the UI thread: the list's last entry is removed, any returned rows are appended, paging
 * state is updated and the list is refreshed. isLoadingNextPage, guarded by the adapter's monitor,
 * keeps repeated binds from starting a second request.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.GiftListHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.present.PresentThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class GiftListAdapter extends BaseAdapter
{
	/**
	 * Ratio of screen width to a 640-pixel design width, used to scale sizes in fitLayout; a
	 * 1080-pixel-wide screen gives 1.6875.
	 */
	private double SCR_WIDTH = 0;
	private Activity activity;
    private PresentM.PresentList presents;
    private LayoutInflater inflater;
    private boolean received;
    private ImageCacheManager cacheManager;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout ll ;
	
	private LinearLayout.LayoutParams lllp;
	private TextView tv;
	private GiftListHandler handler;
	/**
	 * Set when a loader row starts a fetch and cleared when its result is handled; it is read and
	 * written only inside synchronized blocks on the adapter.
	 */
	private boolean isLoadingNextPage;

    /**
     * Child views found once per inflated row and kept in the row's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder
    {
    	ItemThumbView imgItemPic;
    	ImageView imgType;
    	ImageView imgNew;

    	TextView txtFrom;
    	TextView txtItemName;
    	TextView txtDate;
    }

	public GiftListAdapter( 
			Activity context, boolean received, PresentM.PresentList presents, ImageCacheManager cacheManager,
			GiftListHandler handler )
	{
        // Assigns activity in the same expression; activity is later needed for runOnUiThread,
        // string resources and display metrics.
        inflater = LayoutInflater.from( activity = context );
        this.received = received;
        this.presents = presents;
        this.cacheManager = cacheManager;
        this.handler = handler;

       	//화면 너비에 따라 입석 조절
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics( this.activity ).screenWidth / 640.0;
	}

	@Override
	public int getCount()
	{
        // A null list, null inner list or empty list all count as zero rows.
        if( presents != null && presents.presentlist != null && presents.presentlist.size() != 0 )
            return presents.presentlist.size();
        return 0;
	}

	@Override
	public Object getItem( int position )
	{
        // A position past the end returns null instead of throwing.
        if( presents != null && presents.presentlist != null && presents.presentlist.size() != 0 &&
        		presents.presentlist.size() >= position + 1 )
            return presents.presentlist.get( position );
        return null;
	}

	@Override
	public long getItemId( int position )
	{
        // Uses the present's seq as the row id instead of the position.
        if( presents != null && presents.presentlist != null && presents.presentlist.size() != 0 )
            return presents.presentlist.get( position ).seq;
        return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
        View view;
        ViewHolder viewHolder;
        // fitLayout runs only on fresh inflation, because a recycled view keeps the sizes already
        // applied to it.
        if( convertView == null )
        {
            view = inflater.inflate( R.layout.itm_gift, null );
            fitLayout( view );

            viewHolder = new ViewHolder();
            viewHolder.imgItemPic = (ItemThumbView)view.findViewById( R.id.i_img_item_pic );
            viewHolder.imgType = (ImageView)view.findViewById( R.id.i_img_item_type );
            viewHolder.imgNew = (ImageView)view.findViewById( R.id.i_img_item_new );
            viewHolder.txtFrom = (TextView)view.findViewById( R.id.i_txt_from );
            viewHolder.txtItemName = (TextView)view.findViewById( R.id.i_txt_item_name );
            viewHolder.txtDate = (TextView)view.findViewById( R.id.i_txt_date );
            view.setTag( viewHolder );
        }
        else
        {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }
        
		final PresentM.PresentItem item = (PresentM.PresentItem)getItem( position );
		// Loader row: it replaces the data layout with the loading layout and may trigger the next
		// page fetch.
		if( item.ui_loader )
		{
			// The check and set happen under one lock, so only the first bind of the loader row
			// starts a thread; later binds just show the spinner.
			synchronized( this )
			{
				view.findViewById( R.id.i_lay_data ).setVisibility( View.GONE );
				view.findViewById( R.id.i_lay_loading ).setVisibility( View.VISIBLE );

				if( isLoadingNextPage )
					return view;
				else
				{
					isLoadingNextPage = true;
				}
			}

			// Asks for 20 rows in descending order, starting from the rowno the server returned
			// with the previous page.
			PresentThread presentThread = new PresentThread( "/rpc/present/list" );
			presentThread.addParam("rowcnt", 20);
			presentThread.addParam("rowno", presents.rowno);
			presentThread.addParam("order", "desc");
			presentThread.addParam("listtype", presents.listtype );
			presentThread.setCompleteListener( new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction( final JsonResultModel jsonResult )
				{
					// The result is handled on the UI thread, so the list and notifyDataSetChanged
					// change together there.
					activity.runOnUiThread( new Runnable()
					{
					@Override
					public void run()
					{
					// Cleared with the list change, so the old loader row cannot start a second
					// fetch of the same page in between.
					synchronized( GiftListAdapter.this )
					{
						isLoadingNextPage = false;
					}
					// Drops the last entry before anything else, on both success and failure, so a
					// failed fetch also leaves no loader row behind.
					presents.presentlist.remove( presents.presentlist.size() - 1 );
					handler.isAdapter = true;

					if( jsonResult.success )
					{
						final PresentM.PresentList relist = (PresentM.PresentList)jsonResult.getResultData();
						// Only a non-empty page is appended, but rowno and rowcnt are taken
						// whenever a list comes back, so the next fetch continues from the
						// server's position.
						if( relist != null && relist.presentlist != null && relist.presentlist.size() > 0 )
							presents.presentlist.addAll( relist.presentlist );
						if( relist != null )
						{
							presents.rowno = relist.rowno;
							presents.rowcnt = relist.rowcnt;
						}

						// Already on the UI thread here, so Activity.runOnUiThread runs this at
						// once rather than queueing it.
						activity.runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								notifyDataSetChanged();

								// Only newly received entries are passed, joined under the key
								// "items", to the native download start.
								if( relist != null && relist.presentlist != null && relist.presentlist.size() > 0 )
									JNIInterface.nDownload( ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(),
											PocketColonyDirector.getInstance().makeStringWithArrayValue(relist.presentlist, "items") );
							}
						});
					}
					else
					{
						// Refreshing after a failure still matters, because the loader entry was
						// already removed above.
						DebugManager.printObject( MynewsAdapter.class, new String[]{ "next page load error" } );
						notifyDataSetChanged();
					}
					}
					});
				}
			});
			presentThread.start();
		}
		else
		{
			// Data row: the data layout is shown and the loading layout is hidden, reversing any
			// state left by a recycled loader row.
			view.findViewById( R.id.i_lay_data ).setVisibility( View.VISIBLE );
			view.findViewById( R.id.i_lay_loading ).setVisibility( View.GONE );

	        String filePath = null;
	        int type = 0;
	        
	        // For example, itemno 12 and itemtype "hair" give "12_hair".
	        String itemId = item.itemno + "_" + item.itemtype;
	        // The item is mutated so later binds see "NA"; that kind matches no branch below, so
	        // filePath stays null and no type icon is chosen.
	        if( item.itemkind == null )
	        	item.itemkind = "NA";
	        
	        //아이템들의 종류에 따라 이미지를 읽어들임
	        if( item.itemkind.equals( "I" ) )
	        {
	        	filePath = PC_ItemFolderPolicy.objectImagePathWithName( itemId );
	        	type = R.drawable.ico_gift_type_food;
	        }
	        // recpe 밍밍이의 음식만들기에서 만들어지는 아이템, 선물함에서는 음식과 동일하게 다루도록 함
	        else if( item.itemkind.equals( "F" ) )
	        {
	        	filePath = PC_ItemFolderPolicy.objectImagePathWithNameRecipe( itemId );
	        	type = R.drawable.ico_gift_type_food;
	        }
	        else if( item.itemkind.equals( "R" ) )
	        {
	        	filePath = PC_ItemFolderPolicy.objectImagePathWithName( itemId );
	        	type = R.drawable.ico_gift_type_interior;
	        }
	        else if( item.itemkind.equals( "U" ) )
	        {
	        	//현재.. Type이 hair은 파일이 thair로 날아옴 (ex. 001_hair 파일 이름 : 001_thair
	        	//정책에 맞게 로컬 파일명을 만듬
	        	String fileName = itemId;
	        	// "12_hair" splits into "12" and "hair", and the local file name becomes
	        	// "12_thair"; other types keep itemId unchanged.
	        	String[] itemArr = fileName.split( "_" );
	        	String itemno = itemArr[ 0 ];
	        	String itemtype = itemArr[ 1 ];
	        	if( "hair".equals( itemtype ) )
	        		fileName = itemno + "_thair";

	        	filePath = PC_ItemFolderPolicy.itemImagePathWithName( fileName );
	            type = R.drawable.ico_gift_type_fashion;
	        }
	        else if( item.itemkind.equals( "P" ) )
	        {
	        	filePath = PC_ItemFolderPolicy.planetImagePathWithName( itemId );
	            type = R.drawable.ico_gift_type_planet;
	        }
	        else if( item.itemkind.equals( "FP" ) )
	        {
	        	filePath = PC_ItemFolderPolicy.itemFacePartPathWithName( itemId );
	            type = R.drawable.ico_gift_type_face;
	        }
	        
	        // Kinds with no matching branch get resource 0 on the thumbnail instead of a cached
	        // image.
	        if( filePath != null  )
	        {
	        	this.cacheManager.findFromLocal( this.activity, filePath, viewHolder.imgItemPic.getThumbImageView(), true, true, 0, 0 );
	        }
	        else
	        {
	        	viewHolder.imgItemPic.setResourcePortrait( 0 );
	        }

	        // The badge appears only in the received list; INVISIBLE keeps its space so the row
	        // layout does not shift.
	        if( this.received && !item.checked ) // 받은선물 && 안본것
	        	viewHolder.imgNew.setVisibility( View.VISIBLE );
	        else
	        	viewHolder.imgNew.setVisibility( View.INVISIBLE );

	        if( type != 0 )
	        	viewHolder.imgType.setImageResource( type );

	        // The same nickname goes into f_from for received gifts and f_to for sent ones.
	        if( this.received )
	        	viewHolder.txtFrom.setText( this.activity.getString( R.string.f_from, item.nickname ) );
	        else
	        	viewHolder.txtFrom.setText( this.activity.getString( R.string.f_to, item.nickname ) );

	        viewHolder.txtItemName.setText( item.itemname );
	        // The date pattern comes from a string resource and is applied to create_time.
	        viewHolder.txtDate.setText( DateFormat.format( this.activity.getString( R.string.f_date_till_3 ), item.create_time ) );
		}

        return view;
	}

    /**
     * Sizes the row's children from 640-based design values. SCR_WIDTH and size_rate are both
     * screenWidth/640, taken from two getDisplayMetrics calls, and the view is returned unchanged.
     */
    private View fitLayout( View view )
    {
        float scr_width = (float)PC_Variables.getDisplayMetrics( null ).screenWidth;
        double size_rate = ((double)scr_width) / 640;

        // 아이템(선물) 레이아웃간 간격....
        ll = (LinearLayout)view.findViewById( R.id.i_lay_data );
        // The cast requires the data layout's parent in itm_gift to be a FrameLayout.
        fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        // At 1080 pixels wide, 149 × 1.6875 = 251.4, so the row is 251 pixels tall.
        fllp.height = (int)(SCR_WIDTH*149);
        fllp.setMargins( (int)(SCR_WIDTH*2), 0, (int)(SCR_WIDTH*5), 0 );
        ll.setLayoutParams( fllp );

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_item), (int) (5 * size_rate), -100000, -100000, -100000);
        // 아이템 버튼간 간격....
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_item_name), (int) (5 * size_rate), -100000, -100000, -100000);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_detail), -100000, -100000, (int) (5 * size_rate), -100000);
        // The detail button is 70×74 design pixels; at 1080 pixels wide, truncation gives 118×124.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_detail), (int) (70 * size_rate), (int) (74 * size_rate));

        // 아이템(선물) 타입 (아이콘)
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_type), (int) (44 * size_rate), (int) (46 * size_rate));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_new), (int) (70 * size_rate), (int) (72 * size_rate));

        // 아이템(선물) 보낸 사람
        ((TextView)view.findViewById( R.id.i_txt_from )).setTextSize( 0, (int)(24*size_rate) );

        // 아이템(선물) 이름
        ((TextView)view.findViewById( R.id.i_txt_item_name )).setTextSize( 0, (int)(28*size_rate) );

        // 아이템(선물) 받은 시간
        ((TextView)view.findViewById( R.id.i_txt_date )).setTextSize( 0, (int)(24*size_rate) );
        
        
        //로딩 화면..
        {
        	// The loading layout gets the same height as the data layout, so switching visibility
        	// between them keeps the row height constant.
        	ll = (LinearLayout)view.findViewById( R.id.i_lay_loading );
            this.fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
            this.fllp.height = (int)(SCR_WIDTH*149);
            
            this.fllp.setMargins( (int)(SCR_WIDTH*2), 0, (int)(SCR_WIDTH*2), 0 );
            ll.setLayoutParams( this.fllp );
            
            ProgressBar progressBar = (ProgressBar)view.findViewById( R.id.progress_bar );
            // lllp is reused: first for the progress bar, then for the label below.
            this.lllp = (LinearLayout.LayoutParams)progressBar.getLayoutParams();
            this.lllp.width = (int)(SCR_WIDTH*30);
            this.lllp.height = (int)(SCR_WIDTH*30);
         	this.lllp.leftMargin=(int)(SCR_WIDTH*24);
         	progressBar.setLayoutParams( this.lllp );
         	
         	
         	tv = (TextView)view.findViewById( R.id.progress_text );
         	this.lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        	this.lllp.width = (int)(SCR_WIDTH*200);
        	this.lllp.height = (int)(SCR_WIDTH*80);
        	this.lllp.leftMargin=(int)(SCR_WIDTH*24);
        	tv.setLayoutParams(this.lllp);
        	// Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so this and the text sizes above are raw
        	// pixels scaled from 28 design pixels.
        	tv.setTextSize(0,(int)(SCR_WIDTH*28));
        }

        return( view );
    }
}
