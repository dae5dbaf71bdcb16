/*
 * Shows the user's VIP point balance and a paged history list with two tabs: charged points ("C")
 * and used points ("U"). prepare reads the bundle, inflates the layout, scales every view from a
 * 640-pixel-wide design to the screen width, wires the tab and button listeners, and then requests
 * the first "C" page and the point-expiry notice. fetchVipHistory runs a UserInfoThread. When no
 * listener is passed, it stores the reply in mHistory, appends a loader sentinel through
 * compileList and attaches a VipPointHistoryAdapter on the UI thread. Later pages come back
 * through setDataLoadMore, using a listener the adapter supplies. The host context is cast to
 * AvatarActivity when fromHandler is set, otherwise to AbstractActivity.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.adapter.VipPointHistoryAdapter;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.ItemM;
import kr.elbeza.minime.service.userinfo.UserInfoThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.FlurryManager;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.ScalableImageView;

/**
 * Implements the adapter callback so the list can request further pages through setDataLoadMore.
 */
public class VipPointListPopup extends AbstractCommonDialog implements VipPointHistoryAdapter.AdapterListener {

	private static String TAG = VipPointListPopup.class.getSimpleName();	
	/**
	 * Page size sent as rowcnt with every history request, including load-more requests.
	 */
	private static final int ROWCNT = 20;
	
	/**
	 * Read from the "fromHandler" bundle key. It decides whether the context is cast to
	 * AvatarActivity or AbstractActivity for dialogs and the loading indicator.
	 */
	private boolean fromHandler = false;
	private ItemM mHistory;
	/**
	 * Written by the caller of fetchVipHistory and read inside the request's completion callback,
	 * which hands its UI work to runOnUiThread; volatile makes the latest tab choice visible
	 * there.
	 */
	private volatile String mCurrentHistoryType;
	private ImageCacheManager imageManager;
	
	private static final String DATE_FORMAT = "MM";
	/**
	 * Formats a millisecond time as a two-digit month, for example "03". getMonthInfo parses it as
	 * an int.
	 */
	private SimpleDateFormat sdf			= new SimpleDateFormat(DATE_FORMAT);
	private Context mContext;
	
	/**
	 * Text size as a fraction of screen width. On a 720-pixel screen the total label gets
	 * (int)(720 * 0.039 * 1.1) = 30 px.
	 */
	public static final double FONT_RATE = 0.039;
	
	public VipPointListPopup(Context context) {
		super(context);
		mContext = context;
		getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	}
	
	@Override
	public void prepare(Bundle bundle) {
		// setContentView must run before fitLayout, setUi and setListeners because they all use
		// findViewById, and imageManager must be set because fitLayout loads images with it.
		super.prepare(bundle);
		
		if (bundle != null) {
			fromHandler = bundle.getBoolean("fromHandler", false);
		}
		
		imageManager = ImageCacheManager.getInstance();
		
		setContentView(R.layout.vip_point_pop_up);
		
		fitLayout();
		setUi();
		setListeners();

	}
	
	// -100000 leaves the corresponding margin or size unchanged
	private void fitLayout () {
		// Design coordinates assume a 640-pixel-wide screen. On a 1080-pixel screen ratio is
		// 1.6875, so the 640x1136 background becomes 1080x1917.
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_bg), 0, 0, -100000, -100000, (int)(640*ratio), (int)(1136*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/bg_pointList@2x.png", (ImageView) findViewById(R.id.i_img_bg));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_bottom), 0, 0, -100000, -100000, (int)(640*ratio), (int)(68*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/bg_bottom@2x.png", (ImageView) findViewById(R.id.i_img_bottom));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_explain), (int)(10.0*ratio) , (int)(10.0*ratio), 0, 0, (int)(70.0*ratio), (int)(74*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/navigation/btn_hosoku@2x.png", (ImageView) findViewById(R.id.i_img_explain));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_close), 0, (int)(30.0*ratio) , (int)(30.0*ratio), 0, (int)(40*ratio), (int)(40*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/btn_popupCancel@2x.png", (ImageView) findViewById(R.id.i_img_close));
		
		ScalableImageView iv = ((ScalableImageView) findViewById(R.id.i_img_icon_bg));
		iv.setScaledSize((int)(74*ratio), (int)(55*ratio));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, 0, (int)(150*ratio), (int)(30*ratio) , 0, (int)(200*ratio), (int)(55*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/main/common/img_namewaky_me@2x.png", iv);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_icon), 0, (int)(150*ratio), (int)(30*ratio) , 0, (int)(52*ratio), (int)(54*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/icon_point@2x.png", (ImageView) findViewById(R.id.i_img_icon));
		
		TextView tv = ((TextView) findViewById(R.id.i_txt_total_vip));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(screenWidth * FONT_RATE * 1.1));
		tv.setTextColor(0xFFFFFFFF);
		tv.setShadowLayer(2, 0, 2, 0xFF000000);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, tv, 0, (int)(75*ratio), (int)(50*ratio) , 0, (int)(124*ratio), (int)(36*ratio));
		
		iv = ((ScalableImageView) findViewById(R.id.i_img_list_bg));
		iv.setScaledSize((int)(40*ratio), (int)(40*ratio));
		// The size is left unchanged (-100000), so only the four scaled margins inset the list
		// background inside the frame.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, (int)(33*ratio), (int)(220*ratio), (int)(34*ratio) , (int)(180*ratio), -100000, -100000);
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/bg/bg_popuplist@2x.png", iv);
		
		// The header strip starts at 227 and is 46 high, so it ends at 273, just above the list's
		// top margin of 280.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_sub_title), (int)(39*ratio), (int)(227*ratio), 0, 0, (int)(564*ratio), (int)(46*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/tab_top@2x.png", (ImageView) findViewById(R.id.i_img_sub_title));
		
		// The list sits a few design pixels inside the background margins (43 against 33, 280
		// against 220), so rows stay within the drawn panel.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.listView), (int)(43*ratio), (int)(280*ratio), (int)(44*ratio) , (int)(194*ratio), -100000, -100000);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.layout_bottom_view), (int)(33*ratio), 0  , 0, (int)(60*ratio), (int)(573*ratio), (int)(138*ratio));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.used_point), 0, 0, 0, 0, (int)(287*ratio), (int)(138*ratio));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.get_point), 0, 0, 0, 0, (int)(287*ratio), (int)(138*ratio));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_get_point_on), 0, 0, 0, 0, (int)(287*ratio), (int)(138*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/buttons/tab_list_1_over@2x.png", (ImageView) findViewById(R.id.i_img_get_point_on));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_used_point_off), 0, 0, 0, 0, (int)(287*ratio), (int)(138*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/buttons/tab_list_2@2x.png", (ImageView) findViewById(R.id.i_img_used_point_off));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_get_point_off), 0, 0, 0, 0, (int)(287*ratio), (int)(138*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/buttons/tab_list_1@2x.png", (ImageView) findViewById(R.id.i_img_get_point_off));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_used_point_on), 0, 0, 0, 0, (int)(287*ratio), (int)(138*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/image2/common/buttons/tab_list_2_over@2x.png", (ImageView) findViewById(R.id.i_img_used_point_on));
		
		// Title images are pulled toward the centre with right or left margins of 93 and a bottom
		// margin of 110, one over each tab.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_point_title), 0, 0, (int)(93*ratio), (int)(110*ratio), (int)(172*ratio), (int)(41*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/tab_titlePoint_1@2x.png", (ImageView) findViewById(R.id.i_img_point_title));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_used_title), (int)(93*ratio), 0, 0, (int)(110*ratio), (int)(172*ratio), (int)(41*ratio));
		imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/vippoint/tab_titlePoint_2@2x.png", (ImageView) findViewById(R.id.i_img_used_title));
	}

	private void setUi() {
		// A negative balance is displayed as "0" rather than shown as is.
		if(PocketColonyDirector.getInstance().getVipPoint() < 0){
			((TextView) findViewById(R.id.i_txt_total_vip)).setText("0");
		}else{
			((TextView) findViewById(R.id.i_txt_total_vip)).setText(String.valueOf(PocketColonyDirector.getInstance().getVipPoint()));
		}
		// 처음 로딩은 충전 포인트를 받아온다.
		fetchVipHistory("C", 0, null, true);
		// Runs independently of the history request and never shows or hides the loading
		// indicator.
		fetchExtinctDate();
	}

	private void setListeners() {
		findViewById(R.id.i_img_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_LOUNGE_HISTORY_TOUCH, "close", "", "", -1);
				VipPointListPopup.this.dismiss();
			}

		});

		
		
		findViewById(R.id.i_img_explain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_LOUNGE_HISTORY_TOUCH, "help", "", "", -1);
				// The cast must match the host activity type, or a ClassCastException is thrown.
				if(fromHandler){
					((AvatarActivity)mContext).showDialog(VIP_POP_EXPLAIN);
				}else{
					((AbstractActivity)mContext).showDialog(VIP_POP_EXPLAIN);						
				}
			}
		});

		
		
		findViewById(R.id.get_point).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_LOUNGE_HISTORY_TOUCH, "charge", "", "", -1);
				// The charge tab turns on while the use tab turns off. Each tab is a pair of
				// on/off images whose visibility is swapped.
				findViewById(R.id.i_img_get_point_on).setVisibility(View.VISIBLE);
				findViewById(R.id.i_img_get_point_off).setVisibility(View.INVISIBLE);
				findViewById(R.id.i_img_used_point_off).setVisibility(View.VISIBLE);
				findViewById(R.id.i_img_used_point_on).setVisibility(View.INVISIBLE);
				((ListView) findViewById(R.id.listView)).setAdapter(null);
				mHistory = null;
				fetchVipHistory("C", 0, null, true);
			}
		});

		findViewById(R.id.used_point).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryManager.getInstance().setFlurryString(FlurryManager.TYPE.SHOP_LOUNGE_HISTORY_TOUCH, "use", "", "", -1);
				findViewById(R.id.i_img_get_point_on).setVisibility(View.INVISIBLE);
				findViewById(R.id.i_img_get_point_off).setVisibility(View.VISIBLE);
				findViewById(R.id.i_img_used_point_off).setVisibility(View.INVISIBLE);
				findViewById(R.id.i_img_used_point_on).setVisibility(View.VISIBLE);
				((ListView) findViewById(R.id.listView)).setAdapter(null);
				mHistory = null;
				fetchVipHistory("U", 0, null, true);
			}
		});
	}

	/**
	 * rowno 0 asks for the first page. A non-null listener means the caller handles the reply
	 * itself; that is the load-more path. blockUI shows the host's loading indicator before the
	 * request starts.
	 */
	public void fetchVipHistory(final String historyType, int rowno, PocketColonyCompleteListener listener, final boolean blockUI) {
		UserInfoThread t = new UserInfoThread("/rpc/vipShop/history");
		t.addParam("historyType", historyType);
		t.addParam("rowcnt", ROWCNT);
		t.addParam("rowno", rowno);
		// With a caller's listener, mCurrentHistoryType is left unchanged and none of the
		// list-building below runs.
		if(listener != null){
			t.setCompleteListener(listener);
		}else{
			// Set before the thread starts, so a reply for the tab the user has since left fails
			// the check in the callback.
			mCurrentHistoryType = historyType;
			t.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					if (result.success == true) {
						// A stale reply returns here, before the loader-hiding step at the end of
						// the callback. Only the newer request's completion hides the indicator.
						if (!historyType.equals(mCurrentHistoryType)) {
							return;
						}
						mHistory = (ItemM) result.getResultData();
						// Mutates mHistory in place by appending the sentinel row before the
						// adapter reads it.
						compileList(mHistory);
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {								
								ListView lv = (ListView) findViewById(R.id.listView);
								// Only the first page creates the adapter. Later pages reach the
								// adapter through its own listener.
								if (lv.getAdapter() == null) {
									lv.setAdapter(new VipPointHistoryAdapter(mContext, mHistory,
											VipPointListPopup.this, historyType, fromHandler));
								} 
								// Removes dividers, the fading edge and the selection highlight,
								// and makes the cache hint transparent so the panel background
								// shows through.
								lv.setDividerHeight(0);
								lv.setCacheColorHint(0);
								lv.setFadingEdgeLength(0);
								lv.setVerticalFadingEdgeEnabled(false);
								lv.setSelector(new ColorDrawable(0x00000000));	
							}
						});
					} else {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((Activity) mContext).showDialog(DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
					// Hides the indicator after both success and failure, but only on this
					// self-handled path.
					if(fromHandler){
						((AvatarActivity)mContext).showLoading(false, null);
					}else{
						((AbstractActivity)mContext).showLoading(false, null);						
					}						
				}
			});
		}
		// Only the initial and tab-switch fetches pass blockUI; load-more passes false. The
		// loader is shown before the request starts, so its completion always hides it.
		if ( blockUI ) {
			if(fromHandler){
				((AvatarActivity)mContext).showLoading(true, null);
			}else{
				((AbstractActivity)mContext).showLoading(true, null);						
			}			
		}
		t.start();
	}
	
	public void fetchExtinctDate(){
		// Takes no parameters. The reply carries the display flags and the number of expiring
		// points.
		UserInfoThread t = new UserInfoThread("/rpc/vipShop/extinctPoint");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if(result.success){
					((Activity)mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The notice appears only when both display flags are true and
							// extinctPoint is positive; every other case hides the view.
							if(((ItemM)result.getResultData()).extinctDisplay == true &&
									((ItemM)result.getResultData()).isExtinctDisplay == true){
								// Joins two formatted strings: one takes the next month from
								// getMonthInfo, the other takes the expiring point count.
								if(((ItemM)result.getResultData()).extinctPoint > 0){
									findViewById(R.id.textView_extinct_date).setVisibility(View.VISIBLE);
									((TextView)findViewById(R.id.textView_extinct_date)).setText(getString(R.string.vip_point_extinct_1 ,getMonthInfo())+" "+ getString(R.string.vip_point_extinct_2 ,((ItemM)result.getResultData()).extinctPoint));
								}else{
									findViewById(R.id.textView_extinct_date).setVisibility(View.GONE);
								}
							}else{
								findViewById(R.id.textView_extinct_date).setVisibility(View.GONE);
							}
								
						}
					});
				}else{
					((Activity)mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((Activity) mContext).showDialog(DID_NOTIFICATION, NotificationDialog.makeBundle("", 
									ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
		});
		t.start();
	}
	
	/*
	 *  항상 허상의 아이템이 마지막에 들어가도록 한다.
	 *  이 아이템은 리스트의 마지막 부분에 도달했을 때, 데이터를 로딩하기 위한 bait 역할을 한다.
	 *  0이면 끝까지 읽은 것이다. -1만 아니면 된다.
	 */
	private void compileList (ItemM src) {
		// A null source is replaced by an empty local ItemM, so the checks below need no separate
		// null handling.
		if (src == null) {
			src = new ItemM();
			src.items = new ArrayList<ItemM.Item>();
		}
		
		// No sentinel is added when there is no item list or rowno is -1. For example, rowno 20 or
		// 0 appends the loader row, while -1 leaves the list unchanged.
		if (src.items == null || src.rowno == -1) {
		} else {
			ItemM.Item item = new ItemM.Item();
			// ui_loader marks the sentinel so the adapter can tell it apart from real history
			// rows.
			item.ui_loader = true;
			src.items.add(item);
		}
	}

	@Override
	public void setDataLoadMore(String historyType, int rowno, PocketColonyCompleteListener listener) {
		// Load-more never blocks the UI and passes the adapter's listener, so the reply bypasses
		// the list-building callback.
		fetchVipHistory(historyType, rowno, listener, false);
	}
	
	private int getMonthInfo(){
		int month;
		// If the formatted server time is empty, the month comes from the device clock instead.
		if(TextUtils.isEmpty(sdf.format(Long.valueOf(PocketColonyDirector.getInstance().getServerTime())))){
			month =  Integer.parseInt(new SimpleDateFormat("MM").format(new Date()));
		}else{
			month = Integer.parseInt(sdf.format(Long.valueOf(PocketColonyDirector.getInstance().getServerTime())));
		}
		// Returns the next month with wrap-around. Month 5 gives 6; month 12 fails the check and
		// gives 12 - 11 = 1.
		if(month + 1 < 13){
			return month + 1;
		}else{
			return month-11; 
		}
	}
	
}
