/*
 * Drives a list screen that shows the user's dona history under three tabs: received, spent and
 * in-app payments. getTop, getBody and getFooter build and scale the header, the list body with
 * its column-header row, and the footer holding the three tab buttons, and they keep several of
 * those views in fields. initList then attaches an empty-state view, prints the total dona and
 * selects the first tab, so it relies on those builders having already run. Each tab switch calls
 * fetchDonaList, which starts a background request. Its completion listener then either installs a
 * new list adapter on the UI thread or shows an error dialog.
 */
package kr.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.SettingDonaHisAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.bill.DonaM;
import kr.elbeza.minime.service.bill.DonaThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.CommonListBodyView;

public class SettingDonahistoryHandler extends AbstractBaseListUIHandler
{
    /**
     * Request types passed to fetchDonaList and on to the adapter; each one selects a different
     * RPC path, and any other value makes fetchDonaList return without sending anything.
     */
    private static final int GET = 1;
    private static final int SPEND = 2;
    private static final int INAPP = 3;
    /**
     * Page size sent as rowcnt with every history request.
     */
    private static final int ROWCNT = 20;

	private TextView donaCount;
	private LinearLayout ll;
	private ImageView iv;
	private Button btn;
	private RelativeLayout rl;
	private TextView tv;
	private TextView emptyTxt;
	private TextView tvDona;
	private TextView titleListHeaderCnt;
	
	/**
	 * Scratch layout-param holders, reused across the builders; each is read from a view, resized
	 * and written back before the next view is handled.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private RelativeLayout.LayoutParams rllp;
	
	private RelativeLayout donaCntLay;
	
	/**
	 * Holds the tab button shown as selected; it stays null until the first changeTab, which lets
	 * changeTab skip deselection on that first call.
	 */
	private View curTabButton                    = null;
	
	/**
	 * Replaced by the result data of each successful request on the default listener path.
	 */
	private DonaM.DonaList donaList;
	private FrameLayout fl;
	private android.widget.FrameLayout.LayoutParams listFllp;

	
	
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_dona_history);
	}

	@Override
	public View getTop() {

		// Every size below is a design pixel value multiplied by mFactorSW and truncated to int;
		// for example, with a factor of 1.5 the 22-unit corner pieces become 33 px square.
		View _getTop = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_dona_his_list, null);
		// header 팝업 or 페이지 높이 조정
		ll = (LinearLayout) _getTop.findViewById(R.id.bg_popuplist_1);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (22 * mFactorSW);
		lllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(lllp);

		iv = (ImageView) _getTop.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		lllp.height = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) _getTop.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) _getTop.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		lllp.height = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		ll = (LinearLayout) _getTop.findViewById(R.id.bg_popuplist_2);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(lllp);

		iv = (ImageView) _getTop.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) _getTop.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (22 * mFactorSW);
		iv.setLayoutParams(lllp);
		
		// tvDona and donaCntLay are kept in fields because changeTab later rewrites the title and
		// hides the count box on the payment tab.
		tvDona = (TextView) _getTop.findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tvDona.getLayoutParams();
		lllp.width = (int) (560 * mFactorSW);
		lllp.height = (int) (68 * mFactorSW);
		lllp.setMargins((int) (5 * mFactorSW), 0, (int) (5 * mFactorSW), (int) (15 * mFactorSW));
		tvDona.setLayoutParams(lllp);
		tvDona.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * mFactorSW));
	
		donaCntLay = (RelativeLayout) _getTop.findViewById(R.id.i_txt_dona_count_bg);
		lllp = (LinearLayout.LayoutParams) donaCntLay.getLayoutParams();
		lllp.width = (int) (314 * mFactorSW);
		lllp.height = (int) (48 * mFactorSW);
		lllp.rightMargin = (int) (5 * mFactorSW);
		lllp.bottomMargin = (int) (15 * mFactorSW);
		donaCntLay.setLayoutParams(lllp);
		
		tv = (TextView) _getTop.findViewById(R.id.i_txt_dona_count_title);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.setMargins((int) (10 * mFactorSW),0, 0, 0);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		
		// donaCount is assigned only here, and initList writes the total into it, so getTop must
		// run before initList.
		donaCount = (TextView) _getTop.findViewById(R.id.i_txt_dona_count);
		rllp = (RelativeLayout.LayoutParams) donaCount.getLayoutParams();
		rllp.setMargins(0,0,(int) (65 * mFactorSW),0);
		donaCount.setLayoutParams(rllp);
		donaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		
		
		return _getTop;
	}

	
	@Override
	public View getBody(View view) {
		// 페이지 리스트 body
		CommonListBodyView _getBody = new CommonListBodyView(getActivity(), ListId.SETTING_DONAHISTORY_LIST, mRmpManager);

		//top과그림 그리고black_line과 여백
		_getBody.setBgTopVisibility(View.GONE);
		_getBody.setBgBottomVisibility(View.GONE);
		
		ll = (LinearLayout) _getBody.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.bottomMargin = (int)(0*mFactorSW);
		ll.setLayoutParams(fllp);

		if (view != null) {
			ListView listView = (ListView) view;
			// A transparent selector and no divider leave the rows without a tap highlight or
			// separator lines.
			listView.setSelector(new ColorDrawable(0));
			listView.setDivider(null);
			
				// Wraps the column-header row above the list in a vertical container; the list
				// gets weight 1 so it fills whatever height remains below the 42-unit header.
				ll = new LinearLayout(getActivity());
				ll.setOrientation(LinearLayout.VERTICAL);
				
				LinearLayout headerlay = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.top_bankbook, null);
				fitLayoutBodyHeader(headerlay);
				
				LinearLayout.LayoutParams param_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				param_title.width=(int)(558*mFactorSW);
				param_title.height=(int)(42*mFactorSW);
				ll.addView(headerlay,param_title);

				LinearLayout.LayoutParams param_layC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				 param_layC.weight=1;
				 param_layC.setMargins((int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW), (int) (2 * mFactorSW));
				 ll.addView(view, param_layC);//리스트 
				 
				 listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
					listFllp.setMargins((int) (41 * mFactorSW), (int) (0 * mFactorSW), (int) (41 * mFactorSW), (int) (0 * mFactorSW));
					_getBody.addView(ll, listFllp); 
					
		}

		return _getBody;
	}
	
	  /**
	   * Sizes the date and amount columns and the two thin separators of the column-header row. It
	   * keeps the amount column's title in titleListHeaderCnt, which changeTab relabels per tab,
	   * so getBody must have run with a non-null list before any tab switch.
	   */
	  void fitLayoutBodyHeader(View v)
	  {
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.ti_txt_date), (int) (140 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.ti_txt_cnt), (int) (109 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.ti_bank_h_line_1), (int) (1 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,v.findViewById(R.id.ti_bank_h_line_2), (int) (1 * mFactorSW));
		
		((TextView)v.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		((TextView)v.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		((TextView)v.findViewById(R.id.ti_txt_cnt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		titleListHeaderCnt=((TextView)v.findViewById(R.id.ti_txt_cnt));

	  }
	

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {

		// Builds the footer holding the three tab buttons; initList later finds btn_dona_1 by id,
		// so this footer must already be in the activity's layout by then.
		View _getFooter = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_setting_dona_list, null);
		// bg_footer_dona_list 여백 조정
		ll = (LinearLayout) _getFooter.findViewById(R.id.bg_footer_dona_list);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), (int) (10 * mFactorSW));
		ll.setLayoutParams(lllp);

		
		btn = (Button) _getFooter.findViewById(R.id.btn_dona_1);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (206 * mFactorSW);
		lllp.height = (int) (134 * mFactorSW);
		btn.setLayoutParams(lllp);
		// The top padding of 50 units pushes each button's label down inside the 134-unit-tall
		// button.
		btn.setPadding(0, (int) (50 * mFactorSW),0,0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		
		btn = (Button) _getFooter.findViewById(R.id.btn_dona_2);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (205 * mFactorSW);
		lllp.height = (int) (134 * mFactorSW);
		btn.setLayoutParams(lllp);
		btn.setPadding(0, (int) (50 * mFactorSW),0,0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
		
		btn = (Button) _getFooter.findViewById(R.id.btn_dona_3);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (206 * mFactorSW);
		lllp.height = (int) (134 * mFactorSW);
		btn.setLayoutParams(lllp);
		btn.setPadding(0, (int) (50 * mFactorSW),0,0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));

		return _getFooter;
	}

	@Override
	public void onItemClick(AdapterView<?> adpt, View view, int position, long id) {

	}

	@Override
	public void initList(ListView listView, Bundle extra)
	{
		
		// Slides the screen in from the right; onBackPressed plays the reverse slide when leaving.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// 타이틀바 백그라운드 변경
		setBackgroundColor(0xFFF2F2F2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		
		// The empty-state view starts hidden and is added to the list's parent, so ListView itself
		// toggles it according to whether the adapter has rows.
		RelativeLayout rl = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_text,null);
		rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rl.setVisibility(View.GONE);
		// Also assigns emptyTxt, which changeTab touches, so this must run before the first
		// changeTab below.
		fitLayoutEmptyView(rl);

		ViewGroup vg = (ViewGroup)listView.getParent();
		vg.addView(rl);
		listView.setEmptyView(rl);
		
		donaList = new DonaM.DonaList();
		
		// The format adds locale grouping separators and pads to at least 3 characters; under an
		// English locale 12345 prints as 12,345 and 5 prints as two spaces followed by 5.
		donaCount.setText("" + String.format(Locale.getDefault(),"%1$,3d", PocketColonyDirector.getInstance().getTotalDona()));
		
		// Selecting the first tab triggers the first fetch of received dona.
		changeTab(findViewById(R.id.btn_dona_1));
	}
	
	
	private void changeTab(View tabButton)
	{
		// Tapping the tab that is already selected neither refetches nor restyles anything.
		if (curTabButton == tabButton) 
		{
			return;
		}

		// Each tab sets its title, the column label and the request type. Only the payment tab
		// hides the total-dona box, and every tab hides the empty message until the new data
		// arrives.
		if (tabButton.getId() == R.id.btn_dona_1) 
		{

			tvDona.setText(R.string.l_dona_btn_1);
			donaCntLay.setVisibility(View.VISIBLE	);
			titleListHeaderCnt.setText(R.string.l_income);
			emptyTxt.setVisibility(View.INVISIBLE);
			// 받은도나료
			fetchDonaList(GET, 0, 0, null, true);
			
		}
		else if (tabButton.getId() == R.id.btn_dona_2) 
		{
			tvDona.setText(R.string.l_dona_btn_2);
			donaCntLay.setVisibility(View.VISIBLE);
			titleListHeaderCnt.setText(R.string.l_expense);
			emptyTxt.setVisibility(View.INVISIBLE);
			// 쓴도나료
			fetchDonaList(SPEND, 0, 0, null, true);
		} 
		else if (tabButton.getId() == R.id.btn_dona_3) 
		{			
			tvDona.setText(R.string.l_dona_btn_3);
			donaCntLay.setVisibility(View.GONE);		
			titleListHeaderCnt.setText(R.string.l_cost);
			emptyTxt.setVisibility(View.INVISIBLE);
			// 결제
			fetchDonaList(INAPP, 0, 0, null, true);
		} 
		else 
		{
			// An unknown id leaves the current selection untouched.
			return;
		}

		// The cast to Button assumes every tab view is a Button; the previous tab goes back to the
		// muted text colour before the new one is highlighted.
		if(curTabButton!= null)
		{
			curTabButton.setSelected(false);
			((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));

		}
		curTabButton = tabButton;
		
		((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);
		
	}
	
	/**
	 * rowno and freerowno are forwarded as paging cursors; the tab switch passes 0 for both.
	 */
	public void fetchDonaList(int type, long rowno, long freerowno, PocketColonyCompleteListener extraListener, boolean showLoading)
	{
		
		DonaThread request;
		if (type == GET )
		{	
			// 받은도나료
			request = new DonaThread("/rpc/bill/dona/saveddonahistory");
		} 
		else if (type == SPEND) 
		{
			// 쓴도나료
			request = new DonaThread("/rpc/bill/dona/spentdonahistory");
		} 
		else if(type == INAPP)
		{
			//결제
			request = new DonaThread("/rpc/bill/inapp/history");
		}
		else 
		{
			return;
		}

		// Every request carries the same three parameters, whatever its path.
		request.addParam("rowcnt", ROWCNT);
		request.addParam("rowno", rowno);
		request.addParam("freerowno", freerowno);

		// A supplied extraListener replaces the default handling entirely, so on that path this
		// code neither refreshes the list nor hides the loading indicator.
		if (extraListener != null)
		{
			request.setCompleteListener(extraListener);
		} 
		else
		{
			request.setCompleteListener(new PocketColonyCompleteListener() 
			{
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					// Shared result data is processed before the success check, so it runs on
					// failure too.
					PocketColonyDirector.getInstance().processCommonData(result);

					if(result.success)
					{
						donaList = (DonaM.DonaList) result.getResultData();
						
						// Appends the loader row before the adapter is built, so the adapter
						// receives the list with that extra row.
						compileList(donaList);
						runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								// The empty message is made visible again only now, so it cannot
								// appear while a fetch is still in flight.
								emptyTxt.setVisibility(View.VISIBLE);
								// A new adapter is built for every response, carrying the type so
								// rows can be rendered per tab.
								setNewListData(new SettingDonaHisAdapter(getActivity(), type, donaList,SettingDonahistoryHandler.this));
							}
						});

					} 
					else 
					{

						// 에러 메시지 팝업

				    	runOnUiThread(
				    			new Runnable() {

									@Override
									public void run() 
									{
										showDialog(AbstractCommonDialog.DID_NOTIFICATION,
												NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
									}
								}
				    		);
					}
					// Runs after both branches, so the loading indicator is hidden whether the
					// request succeeded or failed.
					showLoading(false, null);
				}
			});
		}
		request.start();
		
		// The indicator is shown after the request has started; callers passing false get no
		// indicator on this default path.
		if (showLoading) 
		{
			showLoading(true, "");
		}

	}
	
	private void compileList(DonaM.DonaList responseBody)
	{
		// A null response is swapped for an empty local list; the field donaList is left unchanged
		// by this.
		if (responseBody == null) 
		{
			responseBody = new DonaM.DonaList();
			responseBody.resultlist = new ArrayList<DonaM.DonaItem>();
		}

		// When the server reports more rows, a placeholder item flagged ui_loader is appended; a
		// full page of 20 with hasnext set therefore becomes 21 entries.
		if ( responseBody.resultlist != null && responseBody.hasnext)
		{
			DonaM.DonaItem item = new DonaM.DonaItem();
			item.ui_loader = true;
			responseBody.resultlist.add(item);
		}
	}


	@Override
	public boolean handleButtons(View view)
	{
		// Returns true for the back button and the three tab buttons and false for any other view,
		// leaving unhandled clicks to the caller.
		if (view.getId() == R.id.i_btn_backe) 
		{
			onBackPressed();
		}
		else if(view.getId() == R.id.btn_dona_1 || view.getId() == R.id.btn_dona_2 || view.getId() == R.id.btn_dona_3)
		{
			changeTab(view);
		}
		else 
		{
			return false;
		}
		return true;
	}
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {

	}
	@Override
	public void finalize() {

	}
	

	@Override
	public boolean onBackPressed() {

		// Closes the screen and plays the slide-out to the right, the mirror of the entry
		// animation.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public View getHeader() {
		return null;
	}
	/**
	 * Shrinks and styles the empty-state message and keeps it in emptyTxt for the visibility
	 * toggles in changeTab and the fetch listener.
	 */
	void fitLayoutEmptyView( View _getTop){
		
		emptyTxt = (TextView) _getTop.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)emptyTxt.getLayoutParams();
		lllp.setMargins((int)(40*mFactorSW), (int)(40*mFactorSW), (int)(40*mFactorSW), 0);
		emptyTxt.setLayoutParams(lllp);
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		emptyTxt.setText(R.string.i_list_emp_dona_none);
	}


}
