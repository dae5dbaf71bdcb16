/*
 * Shows the list of recent visitors, either for the user's own room or for the room being visited,
 * in a pull-to-refresh list. getHeader and getBody build fixed-design layouts scaled by mFactorSW.
 * initList attaches an empty-state view and starts the first fetch. fetchVisitorList requests the
 * newest 20 entries and replaces the adapter on each success. Pull-to-refresh repeats the fetch
 * without the loading dialog. The static isMineVisit flag decides whose visitors are requested and
 * which texts and buttons appear.
 */
package kr.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.VisitorListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.VisitorlistM;
import kr.elbeza.minime.service.social.VisitorlistThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.CommonListBodyView;

public class VisitorListHandler extends AbstractBaseListUIHandler {
	/**
	 * The page size sent as rowcnt. Each fetch asks for this many rows starting at row 0.
	 */
	public static final int ROWCNT = 20;
	public static final double FONT_RATE = 24.959999084472656;
	
	private ListView lv;
	public static final String BUNDLE_KEY_VISIT_IS_MINE = "visit_is_mine"; 
	/**
	 * This is static, so the value is shared by every instance and survives between screens.
	 * initList overwrites it only when it gets a non-null Bundle.
	 */
	public static boolean isMineVisit = true; 
	
	private ImageCacheManager cacheManager;
	private VisitorlistM.VisitorList visitors;
	private boolean fromProfile = false;
	/**
	 * Scratch layout-parameter and view references. The layout methods reuse them for each view
	 * they resize, so their values only mean something during those calls.
	 */
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	private FrameLayout fl;
	private LinearLayout ll;
	private RelativeLayout rl;
	private Button btn;
	private TextView tv;
	private ImageView iv;
	private TextView headerTxt;
	private ImageView emptyLogo;
	private TextView emptyTxt;
	private Button emptyBtn;
	

	@Override
	public View getHeader() {
		
		View header = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_visitor, null);
		
		//전체 레이아웃
		fl = (FrameLayout) header.findViewById(R.id.i_lay_title);
		// Every size below is a design pixel value multiplied by mFactorSW. With a factor of 1.5,
		// this title frame becomes (int)183.0 = 183 px tall.
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int) (122*mFactorSW);
		fl.setLayoutParams(lllp);
		iv = (ImageView)header.findViewById(R.id.title_visiterlist);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.height = (int) (60*mFactorSW);
		fllp.width = (int) (380*mFactorSW);
		fllp.topMargin = (int) (10*mFactorSW);
		iv.setLayoutParams(fllp);
		//이미지 사이즈 적용 
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.title_select_seiza);
		// The title image is sized from the real pixel size of the drawable's bitmap times
		// mFactorSW, replacing the fixed 380 x 60 set just above.
		if (bd != null) {
			iv = (ImageView) header.findViewById(R.id.title_visiterlist);
			Bitmap bi = bd.getBitmap();
			final int resHeight = bi.getHeight();
			final int resWidth = bi.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int) (10*mFactorSW), -100000, -100000, (int) (resWidth*mFactorSW), (int) (resHeight*mFactorSW));
		}
		//닫기버튼
		btn = (Button)header.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (72*mFactorSW);
		fllp.height = (int) (78*mFactorSW);
		fllp.leftMargin = (int) (552*mFactorSW);
		fllp.topMargin = (int) (10*mFactorSW);
		btn.setLayoutParams(fllp);
		//리스트 프레임
		ll = (LinearLayout)header.findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.height = (int) (94*mFactorSW);
		// The list frame is inset 15 design pixels on each side. Its corner and edge pieces below
		// are 22 px wide or tall, to match.
		fllp.setMargins((int)(15*mFactorSW), 0, (int)(15*mFactorSW),0);
		ll.setLayoutParams(fllp);
		//리스트 프레임 좌상단
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22*mFactorSW);
		lllp.height = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);
		//리스트 프레임 가운데상단
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);
		//리스트 프레임 우상단
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22*mFactorSW);
		lllp.height = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);
		//리스트 프레임 좌중단
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);
		//리스트 프레임 우중단
		iv = (ImageView)header.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22*mFactorSW);
		iv.setLayoutParams(lllp);
		
		//title 프레임 사이즈
		iv = (ImageView)header.findViewById(R.id.bg_popuplit_category);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int) (560*mFactorSW);
		fllp.height = (int) (68*mFactorSW);
		fllp.setMargins((int)(40*mFactorSW), (int)(25*mFactorSW), 0,0);
		iv.setLayoutParams(fllp);
		//타이틀 텍스트 마진
		headerTxt = (TextView)header.findViewById(R.id.i_txt_visit);
		fllp = (FrameLayout.LayoutParams)headerTxt.getLayoutParams();
		fllp.width = (int) (560*mFactorSW);
		fllp.height = (int) (68*mFactorSW);
		fllp.setMargins((int)(40*mFactorSW), (int)(25*mFactorSW), 0,0);
		headerTxt.setLayoutParams(fllp);
		//타이틀 텍스트 사이즈
		headerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28*mFactorSW));
		
		return header;
	}

	@Override
	public View getBody(View v) {
		// The view passed in is expected to be a PullToRefreshListView. Its inner ListView is kept
		// so the divider and selector can be styled.
		if(v!=null)
			lv = ((PullToRefreshListView)v).getRefreshableView();
		CommonListBodyView container = new CommonListBodyView(this.getActivity(), ListId.VISITOR_LIST, mRmpManager);
		container.setBgTopVisibility(View.GONE);
		
		// With no list, the container is returned empty. Otherwise the pull-to-refresh view is
		// inset so it sits inside the frame drawn by CommonListBodyView.
		if(lv!=null){
			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lv.setDivider(this.getResources().getDrawable(R.drawable.divider_pop_list));
			lv.setDividerHeight((int)(4*mFactorSW));
			listFllp = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			listFllp.setMargins((int)(43*mFactorSW), (int)(19*mFactorSW), (int)(43*mFactorSW), (int)(67*mFactorSW));
			container.addView(v,listFllp);
		}
		return container;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public boolean handleButtons(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID commandId, Object... params) {

	}

	@Override
	public void initList(ListView lv, Bundle arg) {
		cacheManager = ImageCacheManager.getInstance();
		setBackgroundColor(0xFFA8EFFF);
		// 빈 뷰
		RelativeLayout emptyLayout = (RelativeLayout)LayoutInflater.from(
				this.getBaseContext()).inflate(R.layout.emp_visit_list, null);
		// The empty view starts as GONE, and its logo, text and button start INVISIBLE. Nothing
		// empty-looking shows before the first successful response.
		emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyLayout.setVisibility(View.GONE);
		fitLayoutEmptyView(emptyLayout);
		
		// 내 방문기록인지 타인 방문기록인지
		if(arg != null) {
			// A missing key defaults to true, meaning the user's own visitor list.
			isMineVisit = arg.getBoolean(BUNDLE_KEY_VISIT_IS_MINE, true);
		}
		
		if(isMineVisit) {
			emptyTxt.setText(R.string.i_list_emp_visitlist);
		} else {
			emptyTxt.setText(R.string.i_list_emp_visitlist_other);
		}
		
		
		((ViewGroup)lv.getParent()).addView(emptyLayout);
		// The empty layout is added next to the list in its parent, so the list can swap to it
		// when the adapter has no rows.
		lv.setEmptyView(emptyLayout);
		

		fetchVisitorList(true);
	}

	@Override
	public void finalize() {
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}
	
	/**
	 * Always requests the first page, newest first. The room owner is the user's own mid when
	 * isMineVisit is set, and otherwise the mid of the room being viewed.
	 */
	public void fetchVisitorList(final boolean showLoadingDialog) {
		VisitorlistThread rt = new VisitorlistThread("/rpc/social/visitorlist");
		rt.addParam("rowcnt", ROWCNT);
		rt.addParam("rowno", 0);
		rt.addParam("order", "desc");
		final int myMid = PocketColonyDirector.getInstance().getMyMid();
		int OMid = isMineVisit ? myMid : PocketColonyDirector.getInstance().getRoomMid();
		rt.addParam("omid", OMid);
		rt.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				// The loading indicator is cleared before the result is checked, so it disappears
				// on both success and failure.
				showLoading(false, "");
				if(result.success) {
					visitors = (VisitorlistM.VisitorList) result.getResultData();
					// 끝이 아니라면 목록에 로딩 추가
					if(visitors != null && visitors.visitorList != null && visitors.rowno > 0) {
						VisitorlistM.Thread loader = new VisitorlistM.Thread();
						loader.ui_loader = true;
						visitors.visitorList.add(loader);
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							// The empty-state parts become visible only now, so an empty list
							// shows its message only after a successful fetch.
							emptyLogo.setVisibility(View.VISIBLE);
							emptyTxt.setVisibility(View.VISIBLE);
							
							// The "go to random planet" button and the own-room header text appear
							// only for the user's own list. For someone else's room the button
							// stays INVISIBLE and the other header string is used.
							if(isMineVisit) {
								emptyBtn.setVisibility(View.VISIBLE);
								
								if(headerTxt != null) {
									headerTxt.setText(getString(R.string.l_visitor_today, visitors.todayVisitorCount));
								}
							} else {
								emptyBtn.setVisibility(View.INVISIBLE);
								
								if(headerTxt != null) {
									headerTxt.setText(getString(R.string.l_visitor_today_other, visitors.todayVisitorCount));
								}
							}
							
							// Each success builds a new adapter from the fresh data instead of
							// adding to the old one. The refresh spinner is then stopped.
							setNewListData(new VisitorListAdapter(getActivity(), visitors, cacheManager, VisitorListHandler.this));
							onRefreshComplete();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							onRefreshComplete();
							// Errors get a dialog only on a loading-dialog fetch, which is the
							// initial load. A failed pull-to-refresh just stops the spinner.
							if(showLoadingDialog)
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
			}
			
		});
		rt.start();
		// The loading message is shown only when the caller asked for it. Pull-to-refresh passes
		// false, because the list header already shows progress.
		if(showLoadingDialog) {
			prepareToReceiveNewListData(getString(R.string.m_visitor_loading_list));
		}
	}

	@Override
	public void onPullListRefresh() {
		// A refresh re-fetches the first page, which replaces the whole list.
		fetchVisitorList(false);
	}
	
	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}
	
	/**
	 * Finds, sizes and hides the empty-state logo, text and button, and stores them in fields for
	 * initList and fetchVisitorList. It must run before those methods use emptyTxt, emptyLogo or
	 * emptyBtn.
	 */
	void fitLayoutEmptyView(View v){
		emptyLogo = (ImageView)v.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams)emptyLogo.getLayoutParams();
		lllp.width = (int) (215*mFactorSW);
		lllp.height = (int) (216*mFactorSW);
		emptyLogo.setLayoutParams(lllp);
		emptyLogo.setVisibility(View.INVISIBLE);
		
		emptyTxt = (TextView)v.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)emptyTxt.getLayoutParams();
		lllp.setMargins((int)(30*mFactorSW), (int)(40*mFactorSW), (int)(30*mFactorSW), 0);
		emptyTxt.setLayoutParams(lllp);
		emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22*mFactorSW));
		emptyTxt.setText(R.string.i_list_emp_visitlist);
		// INVISIBLE keeps the space reserved for the view, so the layout does not shift when
		// fetchVisitorList later reveals it.
		emptyTxt.setVisibility(View.INVISIBLE);
		
		emptyBtn = (Button)v.findViewById(R.id.visit_btn);
		lllp = (LinearLayout.LayoutParams)emptyBtn.getLayoutParams();
		lllp.width = (int) (314*mFactorSW);
		lllp.height = (int) (92*mFactorSW);
		lllp.setMargins((int)(40*mFactorSW), (int)(60*mFactorSW), (int)(40*mFactorSW), 0);
		emptyBtn.setLayoutParams(lllp);
		emptyBtn.setVisibility(View.INVISIBLE);
		emptyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToRandomPlanet();
			}
		});
		
	}
	
	

}
