/*
 * Shows two visitor rankings, a "new" ranking and an overall ranking, in one ListView, with two
 * footer tab buttons switching between them. onCreate scales the fixed 640-pixel design to the
 * screen width through mFactorSW and builds the list and the footer, and onAttachedToWindow then
 * opens the new tab. Each tab change stores 0 or 1 under BOARD_TAG in CommonServiceLocator and
 * asks a VisitorlistThread for up to 100 rows. Its completion handler moves to the UI thread,
 * hides the loading filter, stores the result and attaches a fresh adapter. While a request is
 * pending, now_loading blocks closing, back and visit clicks.
 */
package kr.elbeza.minime.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.VisitorRankingAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.social.VisitorlistM;
import kr.elbeza.minime.service.social.VisitorlistThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

/**
 * Visitor ranking screen with a "new" tab and an overall tab.
 */
public class VisitorRankingActivity extends AbstractActivity{

	/**
	 * Static adapters, replaced by a new instance after each successful fetch and set to null in
	 * onDestroy.
	 */
	public static VisitorRankingAdapter visitorRankingAdapter;
	public static VisitorRankingAdapter newVisitorRankingAdapter;
	
	private ListView listView;
	
	/**
	 * Starts as an empty list in onCreate and is replaced by each overall fetch result;
	 * visitOnClickListener indexes into its rankingList, while newListData stays null until the
	 * first successful new fetch.
	 */
	public VisitorlistM.VisitorRankList listData;
	public VisitorlistM.VisitorRankList newListData;
	
	private ImageCacheManager iconImageManager;
	/**
	 * Tab index read back from BOARD_TAG: 0 means the new tab, 1 means the overall tab.
	 */
	private int tag;

	private View footer;
    
	private static final String BOARD_TAG = "BOARD_TAG";
	
	/**
	 * Rows requested per fetch, sent as the rowcnt parameter.
	 */
	private static final int ROWCNT=100;
	
    /**
     * Scratch layout params reused by getFooter and setListView; each use overwrites the previous
     * value.
     */
    private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	
	
	/**
	 * Scratch view fields reused by several methods, so they only hold whatever view was looked up
	 * last.
	 */
	private TextView tv;
	private FrameLayout fl;
	private LinearLayout ll;
	private ImageView iv;
	private Button btn;
	
	/**
	 * Screen width divided by 640; it stays 0 when fitLayout finds no display metrics, and every
	 * scaled size then becomes 0.
	 */
	private double mFactorSW = 0;
	
	/**
	 * Mirrors the loading filter, and is set only through toggleLoadingFilter.
	 */
	boolean now_loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.scr_act_visitor_ranking);
		DebugManager.printLog("TEST_IMAGE..", "VisitorRankingActivity is called");
		// Any exception from locking the orientation is swallowed, so creation goes on either way.
		try{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}catch(Exception e){
		}
		iconImageManager = ImageCacheManager.getInstance();
		listData = new VisitorlistM.VisitorRankList();
		
		// Must run before the sizing below, since it sets mFactorSW; on a 1080-pixel-wide screen
		// the factor is 1.6875, so the 600x170 header becomes 1012x286.
		fitLayout();
		
		ImageView img_bg = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
		img_bg.setImageResource(R.drawable.vistor_frame_top_new);
		LayoutUtil.setSize(LayoutType.LINEAR, img_bg, (int)(mFactorSW*600), (int)(mFactorSW*170));
		img_bg = (ImageView) findViewById(R.id.i_img_ranking_bg_content);
		img_bg.setImageResource(R.drawable.vistor_frame_m_new);
		LayoutUtil.setSize(LayoutType.LINEAR, img_bg, (int)(mFactorSW*600), -100000);
		
		setListView();
		
		FrameLayout ftr_btn = (FrameLayout)this.findViewById(R.id.i_lay_footer_button);
		// footer must be assigned before any setTabButton call, because setTabButton returns early
		// while it is null.
		footer = getFooter();
		ftr_btn.addView(footer);
        registerLayerActionListener();
        
        setButtons();
	}
	
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach opens the new tab, which overwrites any stored BOARD_TAG with 0 before
		// loadList reads it; changeTab has already called loadList once, so this second call only
		// repeats the button selection.
		changeTab(true);
		loadList();
	}

	
	
	/**
	 * Inflates the footer, sizes both tab buttons to 300x132 design pixels with their labels
	 * pushed 80 pixels down, and sizes the 52x52 icon. The ll, lllp, btn, fllp and iv fields are
	 * left pointing at footer views.
	 */
	public View getFooter(){
		View footer = LayoutInflater.from(this).inflate(R.layout.ftr_visitor_ranking_top100,null);
		
		ll = (LinearLayout) footer.findViewById(R.id.bg_footer_friends_list);
		lllp =(LinearLayout.LayoutParams)ll.getLayoutParams();		
		// All four margins work out to 0 whatever the scale factor is.
		lllp.setMargins((int)(mFactorSW*0), 0,(int)(mFactorSW*0), (int)(mFactorSW*0));
		ll.setLayoutParams(lllp);
		
		btn = (Button) footer.findViewById(R.id.i_btn_top100);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW*300);
		fllp.height = (int)(mFactorSW*132);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(mFactorSW*80), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*20));
		
		btn = (Button) footer.findViewById(R.id.i_btn_top100_new);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(mFactorSW*300);
		fllp.height = (int)(mFactorSW*132);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(mFactorSW*80), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*20));
		
		iv = (ImageView) footer.findViewById(R.id.i_img_friends_list_new);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(mFactorSW*52);
		fllp.height = (int)(mFactorSW*52);
		fllp.topMargin = (int)(mFactorSW*22);
		fllp.rightMargin = (int)(mFactorSW*5);
		iv.setLayoutParams(fllp);
		
		return footer;
	}

	
	
	@Override
	protected void onDestroy() {
		// Detaches the adapter and clears the static adapters, so these static fields no longer
		// reference this activity after it is destroyed.
		if(listView != null){
			if(listView.getAdapter() != null){
				listView.setAdapter(null);
			}
		}
		iconImageManager = null;
		visitorRankingAdapter = null;
		newVisitorRankingAdapter = null;
		super.onDestroy();
	}

	
	
	private void setButtons() {
		fl = (FrameLayout) findViewById(R.id.i_lay_close_btn);
		fl.setOnClickListener(onCloseClickListener); 
	}

	/**
	 * Ignored while a fetch is pending; otherwise the screen closes.
	 */
	public View.OnClickListener onCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(now_loading){
				return;
			}
			onClose(null);
		}
	};

	@Override
	public void handleButtons(View v) {
		// Any view other than the two tab buttons is ignored; the new-tab button passes true, the
		// overall button passes false.
		if(v.getId() == R.id.i_btn_top100_new || v.getId() == R.id.i_btn_top100){
			changeTab(v.getId() == R.id.i_btn_top100_new);
		}
	}
	
	public void setTabButton(boolean isNew){
		if(footer == null){
			return;
		}
		// Exactly one tab button is selected at a time.
		footer.findViewById(R.id.i_btn_top100_new).setSelected(isNew);
		footer.findViewById(R.id.i_btn_top100).setSelected(!isNew);
	}
	
	private void loadList(){
		// With no stored value the tab counts as 0; a stored value other than 0 or 1 leaves the
		// button selection unchanged.
		tag = CommonServiceLocator.getInstance().getData(BOARD_TAG) == null ? 0 : (Integer) CommonServiceLocator.getInstance().getData(BOARD_TAG);
		if(tag == 0){
			setTabButton(true);
		}else if(tag == 1){
			setTabButton(false);
		}
	}
	
	private void changeTab(boolean isNew){
		// The new tab hides the self-rank status row and uses a 170-pixel header, while the
		// overall tab shows the row and uses a taller 234-pixel header. Both start from row 0 with
		// the default handler and show the loading filter.
		if(isNew){	
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 0);
			findViewById(R.id.i_lay_status).setVisibility(View.GONE);
			ImageView img_bg = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
			img_bg.setImageResource(R.drawable.vistor_frame_top_new);
			LayoutUtil.setSize(LayoutType.LINEAR, img_bg, (int)(mFactorSW*600), (int)(mFactorSW*170));
			fetchRankingNew(0, null, true);
		}else{
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 1);
			ImageView img_bg = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
			img_bg.setImageResource(R.drawable.vistor_frame_top_all);
			findViewById(R.id.i_lay_status).setVisibility(View.VISIBLE);
			LayoutUtil.setSize(LayoutType.LINEAR, img_bg, (int)(mFactorSW*600), (int)(mFactorSW*234));
			fetchRanking(0, null, true);
		}
		loadList();
	}
	
	/**
	 * Requests one page of the new ranking in descending order, starting at rowno. A supplied
	 * listener replaces the default handler entirely, so newListData and the list are then left
	 * unchanged. The filter is shown only when isMore is true, yet the default handler always
	 * hides it.
	 */
	public void fetchRankingNew(long rowno,PocketColonyCompleteListener listener,boolean isMore) {
        VisitorlistThread visitorlistThread = new VisitorlistThread("/rpc/social/newvisitorranking");	
        
        visitorlistThread.addParam("rowcnt",ROWCNT);
        visitorlistThread.addParam("rowno", rowno);
        visitorlistThread.addParam("order", "desc");	   
        
        if (listener != null) {
        	visitorlistThread.setCompleteListener(listener);
        } else {
        	visitorlistThread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleLoadingFilter(false);
							if (result.success) {
								newListData = (VisitorlistM.VisitorRankList) result.getResultData();
								// Called before the null checks, because showTimeRemaining does
								// its own null check.
								showTimeRemaining();
								
								// With no data or no rankingList, the list keeps whatever adapter
								// it already had.
								if (newListData == null) return;
								if (newListData.rankingList == null) return;
								
								newVisitorRankingAdapter = new VisitorRankingAdapter(VisitorRankingActivity.this, iconImageManager, newListData, VisitorRankingActivity.this,true);	
							    listView.setAdapter(newVisitorRankingAdapter);
							} else if(!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});	
				}
        	});
        }
        
        visitorlistThread.start();
        // If the completion runs on the thread that start launches, runOnUiThread posts the hide,
        // and that post cannot run until this UI-thread method returns, so the show here always
        // comes first.
        if (isMore){
        	toggleLoadingFilter(true, getString(R.string.m_ranking_load_ranking_list));
        }
    }
	
	/**
	 * Same flow as fetchRankingNew, but against the overall endpoint and storing the result in
	 * listData and visitorRankingAdapter.
	 */
	public void fetchRanking(long rowno,PocketColonyCompleteListener listener,boolean isMore) {
        VisitorlistThread visitorlistThread = new VisitorlistThread("/rpc/social/visitorranking");	
        
        visitorlistThread.addParam("rowcnt",ROWCNT);
        visitorlistThread.addParam("rowno", rowno);
        visitorlistThread.addParam("order", "desc");	   
        
        if (listener != null) {
        	visitorlistThread.setCompleteListener(listener);
        } else {
        	visitorlistThread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toggleLoadingFilter(false);
							if (result.success) {
								listData = (VisitorlistM.VisitorRankList) result.getResultData();
								
								// A null result returns before showRankingStatus, which reads
								// listData without a null check; the status is still updated when
								// only rankingList is null.
								if (listData == null) return;
								showRankingStatus();
								if (listData.rankingList == null) return;
								
								visitorRankingAdapter = new VisitorRankingAdapter(VisitorRankingActivity.this, iconImageManager, listData, VisitorRankingActivity.this);	
							    listView.setAdapter(visitorRankingAdapter);
							} else if(!isFinishing()) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});	
				}
        	});
        }
        
        visitorlistThread.start();
        if (isMore){
        	toggleLoadingFilter(true, getString(R.string.m_ranking_load_ranking_list));
        }
    }
	
	@Override
	protected void onResume() {
		// Re-registers before super.onResume, matching the call made in onCreate.
		registerLayerActionListener();
		super.onResume();
	}	

	@Override
	public void onBackPressed() {
		// Back is ignored while loading; otherwise it closes the screen the same way the close
		// button does.
		if(now_loading){
			return;
		}
		onClose(null);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	public View.OnClickListener visitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(now_loading){
				return;
			}
			// The clicked view's tag holds its row index into listData.rankingList, and that row's
			// mid is passed to loadToMoveToPlanet with an empty string.
			int index = (Integer)v.getTag();
			final int mid = listData.rankingList.get(index).mid;
			if (!isFinishing()){
				loadToMoveToPlanet(mid, "");
			}
		}
	};
	
	public View.OnClickListener newVisitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(now_loading){
				return;
			}
			int index = (Integer)v.getTag();
			// Same as visitOnClickListener, but the index points into newListData for the new tab.
			final int mid = newListData.rankingList.get(index).mid;
			if (!isFinishing()){
				loadToMoveToPlanet(mid, "");
			}
		}
	};

	private void showTimeRemaining(){
		if (newListData == null) return;
		
		tv = (TextView) findViewById(R.id.i_txt_limit_time);
		if(newListData.endTime > 0 && newListData.currentTime > 0){
			tv.setVisibility(View.VISIBLE);	
			// Converts the remaining milliseconds to whole minutes, then splits them into hours
			// and minutes; for example, 5,430,000 ms gives 90 minutes, shown as 1 hour 30 minutes.
			// When either time is 0 or less, the text and its visibility are left as they were.
			long left = (newListData.endTime - newListData.currentTime)/60000;
			int hour = (int)((left)/60);
			int minute = (int)((left)%60);
			tv.setText(getString(R.string.visitor_ranking_left_time,hour,minute));
		}
	}
	
	private void showRankingStatus(){
		tv = (TextView) findViewById(R.id.i_txt_limit_time);
		// Shares the i_txt_limit_time view with showTimeRemaining, so whichever tab loaded last
		// decides its text.
		if(listData.endTime > 0 && listData.currentTime > 0){
			tv.setVisibility(View.VISIBLE);	
			long left = (listData.endTime - listData.currentTime)/60000;
			int hour = (int)((left)/60);
			int minute = (int)((left)%60);
			tv.setText(getString(R.string.visitor_ranking_left_time,hour,minute));
		}
		
		tv = (TextView) findViewById(R.id.i_txt_self_rank);
		// A rank of 0 or less is treated as unranked: the change box is hidden and a smaller
		// "none" text is shown instead of the number.
		if(listData.myRanking > 0){
			findViewById(R.id.i_lay_self_rank).setVisibility(View.VISIBLE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*40));
			tv.setText(""+listData.myRanking);
		}else{
			findViewById(R.id.i_lay_self_rank).setVisibility(View.GONE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*26));
			tv.setText(getString(R.string.visitor_ranking_none));
		}
		
		ll = (LinearLayout) findViewById(R.id.i_lay_self_rank);
		iv = (ImageView) findViewById(R.id.ico_self_rank_change);
		tv = (TextView) findViewById(R.id.i_txt_self_rank_change);
		// A previous rank of 0 means no earlier rank, so it shows the 38x18 new icon without a
		// number. Otherwise the icon and the number show the distance between the two ranks; for
		// example, going from 5 to 8 selects arrow02 with 3. An equal rank hides the number.
		if(listData.myBeforeRanking == 0){
			tv.setVisibility(View.GONE);
			iv.setBackgroundResource(R.drawable.ranking_arrow_new_b);
			LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change), (int)(mFactorSW*38), (int)(mFactorSW*18));
		}else if(listData.myRanking > listData.myBeforeRanking){
			iv.setBackgroundResource(R.drawable.ranking_arrow02_b);
			tv.setVisibility(View.VISIBLE);
			tv.setText(""+(listData.myRanking-listData.myBeforeRanking));
			LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change), (int)(mFactorSW*35), (int)(mFactorSW*34));
		}else if(listData.myBeforeRanking > listData.myRanking){
			iv.setBackgroundResource(R.drawable.ranking_arrow01_b);
			tv.setVisibility(View.VISIBLE);
			tv.setText(""+(listData.myBeforeRanking-listData.myRanking));
			LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change), (int)(mFactorSW*35), (int)(mFactorSW*34));
		}else{
			tv.setVisibility(View.GONE);
			iv.setBackgroundResource(R.drawable.ranking_arrow03_b);
			LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change), (int)(mFactorSW*35), (int)(mFactorSW*34));
		}
	}
	
	private void setListView(){

		// The inflated RelativeLayout wraps the list and is added to i_lay_main; the list is
		// stretched to its parent's height and its scrolling cache is turned off.
		FrameLayout flmain = (FrameLayout) findViewById(R.id.i_lay_main);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.itm_visitor_ranking_list, null);
		listView = (ListView)rl.findViewById(R.id.i_lst_ranking_list);
		
		rllp = (RelativeLayout.LayoutParams)listView.getLayoutParams();
		rllp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		listView.setLayoutParams(rllp);
		listView.setScrollingCacheEnabled(false);
		flmain.addView(rl);
	}
	
	void fitLayout(){
		// Returns early without display metrics, leaving mFactorSW at 0 and every view at its XML
		// size.
		if (PC_Variables.getDisplayMetrics(null) == null) return;
		
		// layout is designed for a 640px wide screen
		mFactorSW = (float) PC_Variables.getDisplayMetrics(null).screenWidth/640;
		
		LayoutUtil.setMargin(LayoutType.FRAME,findViewById(R.id.i_lay_bg),
				(int)(20*mFactorSW), (int)(5*mFactorSW), (int)(20*mFactorSW), (int)(15*mFactorSW));
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_lay_close_btn),
				(int)(563*mFactorSW), (int)(5*mFactorSW),(int)(72*mFactorSW), (int)(78*mFactorSW));
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_txt_limit_time),
				(int)(400*mFactorSW), (int)(26*mFactorSW),(int)(154*mFactorSW), (int)(33*mFactorSW));
		((TextView)findViewById(R.id.i_txt_limit_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		
		LayoutUtil.setMargin(LayoutType.FRAME, findViewById(R.id.i_lay_content), 
				(int)(45*mFactorSW), (int)(154*mFactorSW), (int)(45*mFactorSW), (int)(140*mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutType.LINEAR, findViewById(R.id.i_lay_status),
				(int)(2*mFactorSW), -100000, (int)(2*mFactorSW), -100000,
				(int)(546*mFactorSW), (int)(84*mFactorSW));
		
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_txt_self_rank),
				(int)(244*mFactorSW), (int)(16*mFactorSW),(int)(187*mFactorSW), (int)(56*mFactorSW));
		((TextView)findViewById(R.id.i_txt_self_rank)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(40*mFactorSW));
		LayoutUtil.setPositionAndSize(LayoutType.FRAME, findViewById(R.id.i_lay_self_rank),
				(int)(459*mFactorSW), (int)(15*mFactorSW),(int)(70*mFactorSW), (int)(67*mFactorSW));
		LayoutUtil.setSize(LayoutType.LINEAR, findViewById(R.id.ico_self_rank_change),
				(int)(35*mFactorSW), (int)(34*mFactorSW));
		((TextView)findViewById(R.id.i_txt_self_rank_change)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*mFactorSW));
		
		((TextView)findViewById(R.id.i_txt_loading_comment)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(36*mFactorSW));
	}
	
	void toggleLoadingFilter(boolean visible) {
		toggleLoadingFilter(visible,null);
	}

	/**
	 * A null message is shown as an empty string, and now_loading always matches the filter's
	 * visibility.
	 */
	void toggleLoadingFilter(boolean visible,String message) {
		now_loading = visible;
		showLoading(now_loading, message == null ? "" : message);
	}
	
}
