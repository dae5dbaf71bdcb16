/*
 * Shows a paged list of gacha collection entries under two tabs, a normal one and an FB one, each
 * with its own adapter, row cursor, page counter and loading flag, swapped into one ListView.
 * onCreate sizes the views from a 640-pixel-wide design, attaches the header, the banner footer
 * and a scroll listener that fetches more rows near the end, and then opens the normal tab. Each
 * fetch locks both tabs, asks GachaThread for ROW_COUNT rows after the tab's last row number, and
 * appends the items on the UI thread. It then passes the serialized result to the native layer
 * through JNIInterface.nDownloadGacha. Native callbacks come back through the layer listener to
 * onRequestUiAction, which refreshes the list, hides the overlay and unlocks the tabs.
 */
package kr.elbeza.minime.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.GachaListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.RequestSSLThread;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.gacha.GachaThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class GachaListWithTabActivity extends AbstractActivity
{
	/** 로그 클래스 이름 */
	private static String TAG = "GachaListWithTabActivity";
	public static final int ROWCNT = 10;
	/**
	 * Rows requested per page; bufferItemCount is derived from it.
	 */
	private static final int ROW_COUNT = 30;

	/**
	 * Key under which the selected tab (0 normal, 1 FB) is kept in CommonServiceLocator; loadList
	 * reads it back to set the tab buttons.
	 */
	private static final String	BOARD_TAG			= "BOARD_TAG";
	ListView list;
	private Button btn;
	private TextView tv;
	private ImageView iv;
	private ImageView imgGachaHeader01;
	private ImageView imgGachaHeader02;
	private GachaListWithTabActivity activity;
	private LinearLayout ll;
	private FrameLayout	fl;
	private LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	/**
	 * Row cursor sent with each normal-tab request; it starts at 0 and is replaced by
	 * resultData.rowno after every successful page.
	 */
	private long mLastRowNo;
	private long mLastRowNoFB;
	/**
	 * Scale from the 640-pixel design width to the real screen, used by every size below; a
	 * 1080-pixel-wide screen gives 1.6875.
	 */
	private double 							SCR_WIDTH = 0.0;	
	private GachaListAdapter		mAdapter;
	private GachaListAdapter		mAdapterFB;
	/**
	 * Index of the first item whose groupno differs from the first item's. It stays 0 while the
	 * list holds a single group, and checkHeader then keeps the first header image.
	 */
	private int 								compSize = 0;
	private int 								compSizeFB = 0;
	private int 								tag;
	/**
	 * Selects which tab's state the scroll listener and onRequestUiAction work on; changeBoard
	 * sets it.
	 */
	private boolean							isFBGacha = false;

	protected JNIInterface			mAvatarLayerInterface 	= new JNIInterface();

	/**
	 * Native-side HTTP requests are forwarded to RequestThread or RequestSSLThread. The dialog,
	 * byte buffer and download callbacks are left empty here.
	 */
	private JNIInterface.AvatarLayerStateListener 	layerStateListener 	= new JNIInterface.AvatarLayerStateListener(){

	  @Override public void openActionDialog	(JNIInterface.ALSL_DIALOG_ID inDialogId, float x, float y, Object inData){};
	  @Override public void byteBufferFromJNI	(JNIInterface.BYTE_BUFFER_FROM_JNI inByteBufferType, byte[] inBytes, int inImageType, int inRawData, int inSize){};
	  @Override
	  public void onCppRequest 				(String inUrl, String inMethod, int inCode, String inBody)
	  {
	    new RequestThread(GachaListWithTabActivity.this, inUrl, inMethod, inCode, inBody).start();
	  }

	  @Override
	  public void onCppRequest 				(String inUrl, String inMethod, int inCode, String inBody, boolean inUseSecure, boolean inExposeResponseHeaders)
	  {
		  new RequestThread(GachaListWithTabActivity.this, inUrl, inMethod, inCode, inBody, inUseSecure, inExposeResponseHeaders).start();
	  };

	  @Override
	  public void onCppSSLRequest 				(String inUrl, String inMethod, int inCode, String inBody)
	  {
		new RequestSSLThread(GachaListWithTabActivity.this, inUrl, inMethod, inCode, inBody).runDelegator();
	  }

	  @Override
	  public void onCppRequestDownload 		(String inUrl, String inPath, int inMode)
	  {};

	  @Override
	  public void onCppRequestDownloadColonyThumb (int inColonyId, String inUrl, String inPath, int inSite) 
	  {};
	 
	  @Override
	  public void
	  onLayerAction 							(final ColonyInterfaceDef.ALSL_ACTION_ID inActionId, final Object... inArgs)
	  {
		// !!!WARNING DON NOT TOUCH !!!
		// UI UPDATED !!
		runOnUiThread(new Runnable(){
		public void run(){
	      onRequestUiAction (inActionId, inArgs);
	    }});
	  }
	};

	/*********
	 * lock
	 *********/

	private int 	currentPage		= 0;
	/**
	 * 30 / 3 gives 10 rows of look-ahead: a fetch starts once the last visible row is within 10
	 * rows of the end.
	 */
	private int 	bufferItemCount	= ROW_COUNT / 3;
	private int 	itemCount 				= 0;
	/**
	 * Starts true so the first growth of the list is counted as a finished page rather than
	 * starting another fetch.
	 */
	private boolean isLoading 			= true;

	private int 	currentPageFB		= 0;
	private int 	itemCountFB 		= 0;
	private boolean isLoadingFB 		= true;
	/**
	 * Activity 가 처음 실행될 때 호출되는 함수. 함수 실행이 모두 끝난 뒤에 화면이 나타난다.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try { this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } catch (Exception e) {}

		// Worked example: a 1080-pixel screen gives 1080 / 640 = 1.6875, so the 122-pixel design
		// header becomes 205 pixels.
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(this).screenWidth / 640;

		setContentView(R.layout.scr_gacha_list_tab);
		// These run after setContentView because they look up views in that layout and resize them
		// with SCR_WIDTH.
		fitLayoutHeader();
		fitLayoutTab();
		fitLayoutContentBg();
		fitLayoutContents();

		registerLayerActionListener();
		// Must be set before getGachaBanner, which reads the display metrics through this field,
		// and before the adapters are built with it.
		activity = this;
		
		// getListHeader also assigns imgGachaHeader01 and imgGachaHeader02, which checkHeader and
		// changeBoard use, so it must run before changeBoard below.
		View hdr = getListHeader();
		if( hdr != null)
		{
			LinearLayout llListHeader = (LinearLayout)findViewById(R.id.listHeader);
			llListHeader.addView(hdr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		list = null;
		list = (ListView)findViewById(R.id.i_lst_main_list);
		mAdapter = new GachaListAdapter(activity, new ArrayList<GachaM.ListForCollectionResultData.Item>());
		mAdapterFB = new GachaListAdapter(activity, new ArrayList<GachaM.ListForCollectionResultData.Item>(), true);
		list.setAdapter(mAdapter);
		list.setSelector(new ColorDrawable(0));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		list.setDividerHeight((int)(4 * SCR_WIDTH));
		list.setBackgroundColor(Color.WHITE);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
      {
        // Paging trace for either tab: with itemCount 0 and isLoading true, a first page of 30
        // rows makes the total 30, so isLoading turns false, itemCount becomes 30 and the page
        // counter becomes 1. With 8 rows visible from row 12, 30 - 8 = 22 <= 12 + 10, so the next
        // page is fetched and isLoading is set again.
        if(!isFBGacha)
        {
            checkHeader(compSize, firstVisibleItem);
          // A smaller total, as after swapping in the other tab's adapter, lowers the stored
          // count. An empty list re-arms isLoading so that its next growth counts as a page.
          if (totalItemCount < itemCount) {
            itemCount = totalItemCount;
            if (totalItemCount == 0) { isLoading = true; }
          }
          if (isLoading && (totalItemCount > itemCount)) {
            isLoading = false;
            itemCount = totalItemCount;
            currentPage++;
          }

          if (!isLoading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
            fetchGachaList(false);
            isLoading = true;
          }        	
        }
        else
        {
          // The FB tab shows neither header image while it scrolls.
          imgGachaHeader01.setVisibility(View.GONE);
          imgGachaHeader02.setVisibility(View.GONE);

          if (totalItemCount < itemCountFB) {
            itemCountFB = totalItemCount;
            if (totalItemCount == 0) { isLoadingFB = true; }
          }
          if (isLoadingFB && (totalItemCount > itemCountFB)) {
            isLoadingFB = false;
            itemCountFB = totalItemCount;
            currentPageFB++;
          }

          if (!isLoadingFB && (totalItemCount - visibleItemCount)<=(firstVisibleItem + bufferItemCount)) {
            fetchFBGachaList(false);
            isLoadingFB = true;
          }        	
        }
      }
		});
		View ftr = getGachaBanner();
		if( ftr != null)
		{
			LinearLayout llFooter = (LinearLayout)findViewById(R.id.footer);
			llFooter.addView(ftr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		PocketColonyDirector director = PocketColonyDirector.getInstance();

		// The FB tab button is shown when there is no startup data or when its
		// menusetting.fbgachalist flag is true.
		if( director.getStartUpNoAuth() == null || director.getStartUpNoAuth().menusetting.fbgachalist)
		{
			findViewById(R.id.i_btn_tab_right).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.i_btn_tab_right).setVisibility(View.GONE);
		}

		// Opens the normal tab, which fetches the first page with the loading overlay.
		changeBoard(true);
	}

	/**
	 * With groupsize 5, rows 0 to 4 at the top show the first header image and row 5 or later
	 * shows the second. A groupsize of 0 always shows the first.
	 */
	public void		checkHeader(int groupsize, int firstVisibleItem)
	{
		if(groupsize == 0)
		{
			imgGachaHeader01.setVisibility(View.VISIBLE);
			imgGachaHeader02.setVisibility(View.GONE);
		}
		else
		{
			if(firstVisibleItem < groupsize)
			{
				imgGachaHeader01.setVisibility(View.VISIBLE);
				imgGachaHeader02.setVisibility(View.GONE);
			}
			else
			{
				imgGachaHeader01.setVisibility(View.GONE);
				imgGachaHeader02.setVisibility(View.VISIBLE);
			}
		}
	}

	// /*********************************************************************
	// register those listener for JNI Interfaces
	// *********************************************************************/

	@Override
	protected boolean registerLayerActionListener()
	{
		if(null == mAvatarLayerInterface)
		{
			return false;
		}

		mAvatarLayerInterface.setAvatarLayerStateListener 	(layerStateListener);
		return true;
	}

	public View getListHeader()
	{
		// Inflated without a parent; the layout params come from addView in onCreate.
		FrameLayout flVW = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_list_header, null);

		imgGachaHeader01 = (ImageView)flVW.findViewById(R.id.i_img_list_header_title_01);
		imgGachaHeader02 = (ImageView)flVW.findViewById(R.id.i_img_list_header_title_02);
    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,  flVW.findViewById(R.id.i_img_list_header_title_01), -100000,  (int)  (38 * SCR_WIDTH));
    LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,  flVW.findViewById(R.id.i_img_list_header_title_02), -100000,  (int)  (38 * SCR_WIDTH));
		return flVW;
	}

	public View getGachaBanner()
	{
		FrameLayout flVW = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gacha_list, null);

		ImageView img = (ImageView)flVW.findViewById(R.id.i_btn_gacha_shop_banner);

		FrameLayout.LayoutParams param = (android.widget.FrameLayout.LayoutParams) img.getLayoutParams();
		// The banner height is 0.1563 of the screen width, which is 168 pixels on a 1080-pixel
		// screen.
		param.height = (int) (PC_Variables.getDisplayMetrics(activity).screenWidth * 0.1563);
		img.setLayoutParams(param);

		PocketColonyDirector 	director 	= PocketColonyDirector.getInstance();
		String path = director.getServerResourcePath();
		if(TextUtils.isEmpty(path)) path = "";
		// Drops one trailing slash so the path joins the fixed suffix with a single slash. An
		// empty path leaves only the suffix.
		if(path.endsWith("/")) path = TextUtils.substring(path, 0, path.length()-1);

		if(!isFinishing())
		{
			String addr = path + "/PocketColony/gacha/gachashop_bn@2x.png";

			// Memory and disk caching are both skipped, so the banner is fetched from the server
			// on every load.
			Glide.with(this).load(addr).
					apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).
					into(img);

			img.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View inView) 
				{
					// Result code 6 is also returned by onActivityResult when the collection
					// screen reports success from its banner.
					setResult(6);
					finish();
				}
			});
		}

		return flVW;
	}

	public void setTabButton(boolean inOn)
	{
		findViewById(R.id.i_btn_tab_left).setSelected(inOn);
		findViewById(R.id.i_btn_tab_right).setSelected(!inOn);
	}
	private void loadList(boolean inShowAccessoryView)
	{
		// Defaults to the normal tab when nothing is stored; a value other than 0 or 1 leaves the
		// buttons unchanged.
		tag = (CommonServiceLocator.getInstance().getData(BOARD_TAG) == null) ? 0 : (Integer) CommonServiceLocator.getInstance().getData(BOARD_TAG);
		switch(tag)
		{
			case 0: { setTabButton(true); break;}
			case 1: { setTabButton(false); break;}
		}
	}

	/*
	 * 버튼 처리 함수
	 */
	@Override
	public void handleButtons(View button)
	{
		// The left tab opens the normal list and the right tab the FB list; the base class still
		// sees every button afterwards.
		if(button.getId() == R.id.i_btn_tab_left || button.getId() == R.id.i_btn_tab_right)
		{
			changeBoard(button.getId() == R.id.i_btn_tab_left);
		}
		else if(button.getId() == R.id.i_btn_close_header)
		{
			onClose(null);
		}
		super.handleButtons(button);
	}
	/**
	 * Adapters are not cleared here, so returning to a tab requests the rows after that tab's
	 * cursor and appends them to what it already holds.
	 */
	public void changeBoard(boolean isNormal)
	{
		if(isNormal)
		{
			isFBGacha = false;
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 0);
			getListView().setAdapter(mAdapter);

			fetchGachaList(true);
		}
		else
		{
			isFBGacha = true;
			// In the normal tab the header images are set again by checkHeader on the next scroll;
			// here both are hidden at once.
			imgGachaHeader01.setVisibility(View.GONE);
			imgGachaHeader02.setVisibility(View.GONE);
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 1);
			getListView().setAdapter(mAdapterFB);
			fetchFBGachaList(true);
		}
		loadList(true);
	}

	public ListView getListView()
	{
		return list;
	}

	private void fetchFBGachaList(final boolean	showLoading)
	{
		// Both tabs stay disabled while a page loads, until onRequestUiAction or a failed or empty
		// reply enables them again.
		setChangeTab(false);

		GachaThread.listForFBCollection(mLastRowNoFB, ROW_COUNT, new PocketColonyListener(this, false) {
			@Override protected void onComplete(final JsonResultModel result, final Object obj) {
				GachaListWithTabActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {
						// A failed reply or empty data unlocks the tabs and shows the list. The
						// error dialog appears only for loads that showed the overlay, so failures
						// started by scrolling are silent.
						if (!result.isSuccess() || obj == null) {
							GachaListWithTabActivity.this.setChangeTab(true);
							GachaListWithTabActivity.this.getListView().setVisibility(View.VISIBLE);
							if (showLoading) {
								DebugManager.printLog(GachaListWithTabActivity.TAG, " result !!!! " + result.success + "     !!!!!! Obj !!!!!! "
										+ obj);
								GachaListWithTabActivity.this.showLoading(false, "");
								Bundle bundle = NotificationDialog.makeBundle(GachaListWithTabActivity.this.getString(R.string.l_loading_data_fail),
										GachaListWithTabActivity.this.getString(R.string.m_common_load_fail_1));
								GachaListWithTabActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
							return;
						}

						// A reply without items ends the load here without changing the cursor or
						// the adapter.
						GachaM.ListForCollectionResultData resultData = (GachaM.ListForCollectionResultData)obj;
						if (resultData.items == null) {
							GachaListWithTabActivity.this.setChangeTab(true);
							GachaListWithTabActivity.this.showLoading(false, "");
							GachaListWithTabActivity.this.getListView().setVisibility(View.VISIBLE);
							return;
						}

						mLastRowNoFB = resultData.rowno;
						for (GachaM.ListForCollectionResultData.Item item : resultData.items) {
							mAdapterFB.add(item);
						}

						{
							// Scans the whole adapter from the start. For groupno values 3, 3, 3,
							// 5 it sets compSizeFB to 3. If every item shares one group, the
							// previous value is kept.
							GachaM.ListForCollectionResultData.Item		item;
							int groupno = 0;
							int count = mAdapterFB.getCount();
							for(int i = 0 ; i < count ; i++)
							{
								item = mAdapterFB.getItem(i);
								if(groupno == 0)
									groupno = item.groupno;

								if(groupno != item.groupno)
								{
									compSizeFB = i;
									break;
								}
							}
						}

						String strBufferLocal = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData);
						// The overlay and the tab lock stay in place until the native layer
						// reports back through onLayerAction and onRequestUiAction.
						JNIInterface.nDownloadGacha(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), strBufferLocal);
					}
				});
			}
		});
		// The overlay is shown after the request is queued; the list is hidden until a reply or
		// callback makes it visible again.
		if (showLoading) {
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	/**
	 * Enables or disables both tab buttons together, so no tab switch can start while a page is
	 * loading.
	 */
	public void setChangeTab(boolean inable)
	{
		if(inable)
		{
			findViewById(R.id.i_btn_tab_right).setEnabled(true);
			findViewById(R.id.i_btn_tab_left).setEnabled(true);
		}
		else
		{
			findViewById(R.id.i_btn_tab_right).setEnabled(false);
			findViewById(R.id.i_btn_tab_left).setEnabled(false);
		}
	}
	/**
	 * Same flow as fetchFBGachaList, but using the normal tab's cursor, adapter and compSize.
	 */
	private void fetchGachaList(final boolean	showLoading)
	{
		setChangeTab(false);

		GachaThread.listForCollection(mLastRowNo, ROW_COUNT, new PocketColonyListener(this, false) {
			@Override protected void onComplete(final JsonResultModel result, final Object obj) {
				GachaListWithTabActivity.this.runOnUiThread(new Runnable() {
					@Override public void run() {

						if (!result.isSuccess() || obj == null) {
							GachaListWithTabActivity.this.setChangeTab(true);
							GachaListWithTabActivity.this.getListView().setVisibility(View.VISIBLE);
							if (showLoading) {
								GachaListWithTabActivity.this.showLoading(false, "");
								Bundle bundle = NotificationDialog.makeBundle(GachaListWithTabActivity.this.getString(R.string.l_loading_data_fail),
										GachaListWithTabActivity.this.getString(R.string.m_common_load_fail_1));
								GachaListWithTabActivity.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
							return;
						}

						GachaM.ListForCollectionResultData resultData = (GachaM.ListForCollectionResultData)obj;
						if (resultData.items == null) {
							GachaListWithTabActivity.this.setChangeTab(true);
							GachaListWithTabActivity.this.showLoading(false, "");
							GachaListWithTabActivity.this.getListView().setVisibility(View.VISIBLE);
							return;
						}

						mLastRowNo = resultData.rowno;
						for (GachaM.ListForCollectionResultData.Item item : resultData.items) {
							mAdapter.add(item);
						}

						{
							GachaM.ListForCollectionResultData.Item		item;
							int groupno = 0;
							int count = mAdapter.getCount();
							for(int i = 0 ; i < count ; i++)
							{
								item = mAdapter.getItem(i);
								if(groupno == 0)
								{
									groupno = item.groupno;
								}
								if(groupno != item.groupno)
								{
									compSize = i;
									break;
								}
							}
						}

						String    	strBufferLocal 	= PocketColonyDirector.getInstance().makeStringWithObjValue(resultData);
						JNIInterface.nDownloadGacha(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), strBufferLocal);
					}
				});
			}
		});
		if (showLoading) {
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}
	/**
	 * Runs on the UI thread, posted from onLayerAction. A completed download only unlocks the
	 * screen. Any other action first refreshes the current tab's adapter so the rows show the
	 * newly delivered native data.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID inActionId, Object... inArgs)
	{
		switch(inActionId)
		{
			case ON_DOWNLOAD_COMPLETE :
				setChangeTab(true);
				showLoading(false, "");
				getListView().setVisibility(View.VISIBLE);
				break;

			default :
				if(isFBGacha)
				{
					if(mAdapterFB != null){
						mAdapterFB.notifyDataSetChanged();
					}
				}
				else
				{
					if(mAdapter != null){
						// Already on the UI thread here; posting defers the refresh to a later
						// pass of the message loop.
						runOnUiThread(new Runnable(){
							public void run(){
								mAdapter.notifyDataSetChanged();
							}});
					}
				}
				getListView().setVisibility(View.VISIBLE);
				setChangeTab(true);
				showLoading(false, "");
		}
	}

	/**
	 * Plays sound 0 and opens the collection screen for the item's number with false for the
	 * normal tab. The overlay is removed in the callback, which shows a dialog if opening failed.
	 */
	public void fetchCollection (final GachaM.ListForCollectionResultData.Item item) {
		SoundEffectManager.getInstance().playSoundEffects(0);
		showLoading(true, "");
		GachaCollectionActivity.openGachaCollectionActivity(GachaListWithTabActivity.this, item.itemno, false, new GachaCollectionActivity.OpenListener() {
			@Override
			public void onOpenComplete(boolean success, Object data) {
				showLoading(false, "");
				if (!success) {
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
							getString(R.string.m_common_load_fail_1));
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				}
			}
		});
	}
	/**
	 * Same as fetchCollection but passes true, opening the FB collection.
	 */
	public void fetchFBCollection (final GachaM.ListForCollectionResultData.Item item) {
		SoundEffectManager.getInstance().playSoundEffects(0);
		showLoading(true, "");
		GachaCollectionActivity.openGachaCollectionActivity(GachaListWithTabActivity.this, item.itemno, true, new GachaCollectionActivity.OpenListener() {
			@Override
			public void onOpenComplete(boolean success, Object data) {
				showLoading(false, "");
				if (!success) {
					Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
							getString(R.string.m_common_load_fail_1));
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				}
			}
		});
	}

	private void prepareToReceiveNewListData(String inTxtForProgress)
	{
		getListView().setVisibility(View.INVISIBLE);
		showLoading(true, inTxtForProgress);
	}

	/**
	 * Positions and sizes are given in 640-pixel design units and scaled by SCR_WIDTH; the -100000
	 * arguments are passed to LayoutUtil unchanged.
	 */
	private void fitLayoutHeader(){
		fl = (FrameLayout)findViewById(R.id.i_lay_title);
		lllp = (LayoutParams) fl.getLayoutParams();
		lllp.height = (int)(122 * SCR_WIDTH);
		fl.setLayoutParams(lllp);

		iv = (ImageView)findViewById(R.id.i_board_title);
    LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,  iv, -100000, (int) (10 * SCR_WIDTH), -100000, -100000, (int) (450 * SCR_WIDTH), (int) (68 * SCR_WIDTH));

		btn = (Button)findViewById(R.id.i_btn_note_header);
    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,  btn, (int) (18 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (70 * SCR_WIDTH), (int) (74 * SCR_WIDTH));
		// The note button opens a caution dialog with the gacha notice title and message.
		findViewById(R.id.i_btn_note_header).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_list_notice_title), getString(R.string.m_gacha_caution_msg)));

			}
		});
		btn = (Button)findViewById(R.id.i_btn_close_header);
    LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,  btn, (int) (552 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (72 * SCR_WIDTH), (int) (78 * SCR_WIDTH));
	}

	/**
	 * Each tab is 320 design pixels, half of 640, so the two buttons together span the screen
	 * width.
	 */
	private void fitLayoutTab()
	{
		ll = (LinearLayout)findViewById(R.id.i_lay_tab_buttons);
		lllp = (LayoutParams) ll.getLayoutParams();
		lllp.height = (int)(58 * SCR_WIDTH);
		ll.setLayoutParams(lllp);

		btn = (Button)findViewById(R.id.i_btn_tab_left);
		lllp = (LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(320 * SCR_WIDTH);
		lllp.setMargins((int)(0 * SCR_WIDTH), 0, 0, 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * SCR_WIDTH));

		btn = (Button)findViewById(R.id.i_btn_tab_right);
		lllp = (LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(320 * SCR_WIDTH);
		lllp.setMargins(0, 0, (int)(0 * SCR_WIDTH), 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30 * SCR_WIDTH));
    
	}

	/**
	 * Insets the list background by 15 design pixels on the left, right and bottom, with none on
	 * top.
	 */
	private void fitLayoutContentBg()
	{
		ll = (LinearLayout)findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int)(15 * SCR_WIDTH), 0, (int)(15 * SCR_WIDTH), (int)(15 * SCR_WIDTH));
		ll.setLayoutParams(fllp);
	}

	/**
	 * The title text size is set in raw pixels, scaled from 34 design pixels, so it follows the
	 * screen width rather than the font scale.
	 */
	private void fitLayoutContents()
	{
		int margins_l = (int)(41 * SCR_WIDTH);
		int margins_r = (int)(41 * SCR_WIDTH);
		int margins_t = (int)(22 * SCR_WIDTH);
		int margins_b = (int)(1 * SCR_WIDTH);

		tv = (TextView)findViewById(R.id.i_txt_title);
		lllp = (LayoutParams) tv.getLayoutParams();
		lllp.width = (int)(558 * SCR_WIDTH);
		lllp.height = (int)(68 * SCR_WIDTH);
		lllp.setMargins(margins_l, margins_t, margins_r, margins_b);
		tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * SCR_WIDTH));

        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,  (ListView) findViewById(R.id.i_lst_main_list), (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (0 * SCR_WIDTH), (int) (2 * SCR_WIDTH));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,  (ExpandableListView) findViewById(R.id.i_lst_main_exlist), (int) (32 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (32 * SCR_WIDTH), (int) (54 * SCR_WIDTH));

        btn = (Button)findViewById(R.id.i_btn_write);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,  btn, (int) (177 * SCR_WIDTH), (int) (15 * SCR_WIDTH), -100000, (int) (60 * SCR_WIDTH), (int) (286 * SCR_WIDTH), (int) (94 * SCR_WIDTH));
	}

	/**
	 * A successful return from the collection screen's banner passes result 6 up and closes this
	 * screen, as a banner tap here does.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GachaCollectionActivity.REQUEST_CODE_FOR_BANNER) {
			if (resultCode == RESULT_OK) {
				setResult(6);
				finish();
			}
		}
	}

	/**
	 * Reattaches this activity's layer listener each time it returns to the foreground, so native
	 * callbacks reach onRequestUiAction here.
	 */
	@Override
	protected void onResume()
	{
		// Listener update
		registerLayerActionListener();
		super.onResume();
	}

	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
