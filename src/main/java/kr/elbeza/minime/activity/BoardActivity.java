/*
 * Shows a user's personal board and a public board in one screen, with tab buttons to switch
 * between them. onCreate scales every view from a 640px-wide design, sets up both lists, then
 * calls changeBoard, which stores the chosen tab under BOARD_TAG in CommonServiceLocator and calls
 * loadList. loadList reads that tag back, shows the matching list, and either reuses cached data
 * or starts a request whose listener applies the result through runOnUiThread. The personal board
 * goes into a pull-to-refresh list; the public categories are regrouped by analizeBbsPubList into
 * parentList and childMap for an expandable list. onActivityResult clears the cached data that a
 * child screen changed, so the next loadList(true) fetches it again.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.BoardThirdListAdapter;
import kr.elbeza.minime.activity.adapter.MyzipListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.MyzipWriteActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.service.social.MyBbsM;
import kr.elbeza.minime.service.social.MyBbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class BoardActivity extends AbstractActivity {

	/**
	 * Intent extra key under which a child screen returns a serialized MyBbsM.Thread;
	 * onActivityResult copies its commentCnt into the cached row with the same tno.
	 */
	public static final String CHANGED_COMMENT = "CHANGED_COMMENT";
	private FrameLayout fl;
	private LinearLayout ll;
	private PullToRefreshListView pullableLv;
	private ExpandableListView expableLv;
	private View vfoot;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private ImageView iv;
	private TextView tv;
	private Button btn;
	/*
	 * 전광판
	 */
	public static final int ROWCNT = 10;
	private ImageCacheManager imageCacheManager;
	private BbsM.BbsPublicList listCategory;
	
	/**
	 * Key in CommonServiceLocator for the selected tab: 0 is the personal board, 1 is the public
	 * board. loadList reads the tab from the locator, not from a field, so changeBoard must write
	 * it first.
	 */
	private static final String BOARD_TAG = "BOARD_TAG";

	/**
	 * Cached personal-board page. A null or empty threadList makes the next loadList fetch it
	 * again.
	 */
	private MyBbsM.ThreadList myBbsThread;
	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to decide which cache
	 * to clear.
	 */
	public static int MYZIP_COMMERNT_CHANGED = 1;
	public static int MYZIP_CHANGED = 2;
	public static int BOARD_CHANGED = 3;

	/*
	 * 640px 너비 기준 화면 배율
	 */		
	private double SCR_WIDTH = 0.0;

	// -------------------------------------------------------- DEBUG & FLEXIBLE
	// VERIABLES :
	// FOR : GLOBALY DEFINED VARIABLES
	private boolean isShowAllBbs = true;

	/*
	 * Layout Related
	 */

	private MyzipListAdapter myZipListAdapter;
	/**
	 * Adapter for the expandable public-board list. It is filled from parentList and childMap once
	 * a category response arrives.
	 */
	private BoardThirdListAdapter adapterPublic;

	private TextView textTitle, pubBBSSubTitle;
	/**
	 * Member id of the board owner. An intent value of 0 is replaced with the current user's id in
	 * onCreate.
	 */
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;	
	

	/**
	 * The order of steps matters here. SCR_WIDTH must be set before the fitLayout calls, and
	 * fitLayoutEmptyView must run before changeBoard, because loadList touches listEmptyViewIcon
	 * and listEmptyViewMessage. The screen always opens on the personal-board tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}

		// A missing extra gives 0, which means "my own board" (see the check below).
		bbsowner_userid = getIntent().getIntExtra("ba_userid", 0);
		bbsowner_coloniannickname = getIntent().getStringExtra("ba_nickname");
		DebugManager.printLog("devlog", "-------------- BoardActivity "
				+ " userid=" + bbsowner_userid + " colonianid="
				+ " nickname=" + bbsowner_coloniannickname + " --------------");
		if (bbsowner_userid == 0) {
			bbsowner_userid = PocketColonyDirector.getInstance().getMyMid();
			bbsowner_coloniannickname = PocketColonyDirector.getInstance().getMyUserProfile().nickname;
		}
		
		
		/*
		 * Layout Optimizing
		 */
		imageCacheManager = ImageCacheManager.getInstance();
		// Ratio of the real screen width to the 640px design. For example, a 1080px screen gives
		// 1.6875, so a 122px header becomes (int)(1.6875*122) = 205px.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		setContentView(R.layout.scr_act_board_new);

		fitLayoutHeader();
		fitLayoutTab();
		fitLayoutContentBg();
		fitLayoutContents();
		registerLayerActionListener();
		
		

		//myzip board
		myBbsThread = new MyBbsM.ThreadList();
		// Starts with an empty list so that the first loadList(true) sees size 0 and fetches,
		// instead of treating the board as cached.
		myBbsThread.threadList = new ArrayList<MyBbsM.Thread>();

		textTitle = (TextView) findViewById(R.id.i_txt_title);
		pubBBSSubTitle = (TextView) findViewById(R.id.info);

		// 하단부의 가운데에 있는 기록하기 버튼을 추가한다.
		vfoot = (View)findViewById(R.id.i_btn_write);

		// 게시판을 표시하기 위한 리스트를 추가한다.
		this.pullableLv = (PullToRefreshListView) findViewById(R.id.i_lst_main_list);
		this.pullableLv.setBackgroundColor(0xFFF6F6F6);

		ListView	listView = null;
		
		if (this.pullableLv != null) {
			listView = (ListView)this.pullableLv.getRefreshableView();
			listView.setSelector(new ColorDrawable(0)); // 선택된 아이템의 배경이 표시 안되게
			listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list)); // 설정안하면 기본 검정선이 생김
			listView.setDividerHeight((int)(4 * SCR_WIDTH)); // 디바이더 높이 지정
			listView.setBackgroundColor(0xFFF6F6F6);
			listView.setCacheColorHint(0);
		    listView.setFadingEdgeLength(0);
		    listView.setVerticalFadingEdgeEnabled(false);
		}

		// A pull refresh passes first=false, so loadList skips its cache check and always
		// refetches. The pull indicator is shown instead of the loading overlay.
		this.pullableLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {

				BoardActivity.this.pullableLv.setLastUpdatedLabel(DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				loadList(false);
			}
		});

		// 데이터가 없을때 빈 화면을 표시 하기 위한 설정을 한다
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		view.setVisibility(View.GONE);
		fitLayoutEmptyView(view);
			 
		((ViewGroup) listView.getParent()).addView(view);		

		listView.setEmptyView(view);

		// A footer view that draws an end-line image below the last row.
		View   endLinePadding = new View(getBaseContext());
		endLinePadding.setBackgroundResource(R.drawable.bgi_list_end_line_x);
		this.pullableLv.getRefreshableView().addFooterView(endLinePadding);



		//public bbs

		// 확장 리스트를 설정한다.
		expableLv = (ExpandableListView)findViewById(R.id.i_lst_main_exlist);
		expableLv.setGroupIndicator(null); // 가운데 펼쳐지고 닫힐때 상태 바뀌는 인디케이터 제거
		expableLv.setSelector(new ColorDrawable(0)); // 선택된 아이템의 배경이 표시 안되게
		expableLv.setDivider(getResources().getDrawable(R.drawable.divider_pop_list)); // 설정안하면 기본 검정선이 생김
		expableLv.setChildDivider(getResources().getDrawable(R.drawable.divider_pop_list_child)); 
		expableLv.setDividerHeight((int)(4 * SCR_WIDTH)); // 디바이더 높이 지정
		expableLv.setBackgroundColor(0xFFF6F6F6);
		expableLv.setCacheColorHint(0);
		expableLv.setFadingEdgeLength(0);
		expableLv.setVerticalFadingEdgeEnabled(false);

		// 어댑터를 불러와서 설정한다.
		adapterPublic = new BoardThirdListAdapter(this);
		expableLv.setAdapter(adapterPublic);

		// The tab bar is shown when viewing one's own board or when isShowAllBbs is set; otherwise
		// only the title is shown.
		LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_tab_buttons);
		if (isMyBbs() || isShowAllBbs) {
			ll.setVisibility(View.VISIBLE);
			textTitle.setVisibility(View.GONE);
		} else {
			ll.setVisibility(View.GONE); // 바꿀 게시판이 없으므로 제목만 뜨게 한다.
			textTitle.setVisibility(View.VISIBLE);
			(findViewById(R.id.bg_popuplist_top)).setVisibility(View.VISIBLE);
		}
		changeBoard(true);
	}

	@Override
	protected void onResume() {
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The tab loadList is currently rendering, read from BOARD_TAG at the start of each load.
	 */
	private int tag;

	/** ZIP BOARD 또는 공개 게시판 목록을 불러온다. */
	private void loadList(final boolean first) {

		// When the tab bar is hidden, the public tab cannot be chosen, so the tag is forced to 0.
		if (isMyBbs() || isShowAllBbs) {
			tag = (CommonServiceLocator.getInstance().getData(BOARD_TAG) == null) ? 0 : (Integer) CommonServiceLocator
					.getInstance().getData(BOARD_TAG);
		} else {
			tag = 0;
		}
		if (tag == 0) { // MY ZIP
			setTabButton(true);

			// The empty-state icon and text stay invisible while the request runs. Otherwise "no
			// posts" would flash before data arrives. They become visible in the success handler.
			listEmptyViewIcon.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_self_board_none);
			vfoot.setVisibility(View.VISIBLE);
			pubBBSSubTitle.setVisibility(View.GONE);

			textTitle.setText(getResources().getString(R.string.m_zipinfo_who, bbsowner_coloniannickname));

			// Measures the title at its current size, up to the full screen width. If it takes
			// more than 77% of the screen, the font drops from 34 to 24 design px. For example, on
			// a 720px screen, 34*1.125 = 38px; a measured width of 600px gives 600/720 = 0.83,
			// which is over 0.77, so the size becomes (int)(24*1.125) = 27px.
			final int spec_width = View.MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, View.MeasureSpec.AT_MOST);
			final int spec_height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			textTitle.measure(spec_width, spec_height);

			double f_textsize = (34 * (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0));
			if ((double) textTitle.getMeasuredWidth() / (double) PC_Variables.getDisplayMetrics(null).screenWidth > 0.77) {
				f_textsize = (24 * (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0));
			}
			textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) f_textsize);

			this.pullableLv.setVisibility(View.VISIBLE);
			this.expableLv.setVisibility(View.GONE);

			// The fetch is skipped only on a first load that already has cached rows. A refresh
			// (first=false) or cleared cache always goes to the network.
			if (myBbsThread.threadList != null && myBbsThread.threadList.size() > 0 && first) {
			} else {
				// Requests the first page of the owner's board: ROWCNT rows from row 0, newest
				// first.
				MyBbsThread oMybbsThread = new MyBbsThread("/rpc/social/mybbs/thread/list");
				oMybbsThread.addParam("omid", bbsowner_userid);
				oMybbsThread.addParam("rowcnt", ROWCNT);
				oMybbsThread.addParam("rowno", 0);
				oMybbsThread.addParam("order", "desc");

				oMybbsThread.setCompleteListener(new PocketColonyListener(this, false) {

					@Override
					@Deprecated
					protected void onComplete(JsonResultModel result, Object resultData) {
					}

					@Override
					public void onCompleteAction(JsonResultModel result) {
						if (result.success) {
							myBbsThread = (MyBbsM.ThreadList) result.getResultData();
							
							// 다음 페이지가 있으면 로딩용 항목을 추가한다.
							if (myBbsThread != null && myBbsThread.threadList != null && myBbsThread.rowno > 0) {
								MyBbsM.Thread loaderItem = new MyBbsM.Thread();
								loaderItem.ui_loader = true;
								myBbsThread.threadList.add(loaderItem);
							}
							
							// 게스트인 경우 체크
							if (myBbsThread != null) {
								// writable is copied into a final local so that the Runnable can
								// use it. Guests get a disabled write button.
								final boolean writable = myBbsThread.writable;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										vfoot.setEnabled(writable);
									}
								});
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									listEmptyViewIcon.setVisibility(View.VISIBLE);
									listEmptyViewMessage.setVisibility(View.VISIBLE);

									// A new adapter is built from each response rather than
									// updating the old one. This also replaces the adapter that
									// onActivityResult notifies.
									myZipListAdapter = new MyzipListAdapter(BoardActivity.this, myBbsThread, imageCacheManager, bbsowner_userid, bbsowner_coloniannickname);
									pullableLv.setAdapter(myZipListAdapter);
									pullableLv.onRefreshComplete();
									showLoading(false, "");
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showLoading(false, "");
									// On failure the list is hidden and writing is disabled until
									// a later load succeeds.
									pullableLv.setVisibility(View.INVISIBLE);
									vfoot.setEnabled(false);
									pullableLv.onRefreshComplete();

									if (isFinishing() == false)
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
				oMybbsThread.start();

				// The blocking overlay is used only for first loads; a pull refresh relies on the
				// pull indicator.
				if (first)
					showLoading(true, "");
			}
		} else if (tag == 1) { // PUBLIC BOARD
			setTabButton(false);

			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setVisibility(View.GONE);
			vfoot.setVisibility(View.GONE);
			pubBBSSubTitle.setVisibility(View.VISIBLE);

			// 표시할 리스트를 전환한다.
			this.pullableLv.setVisibility(View.GONE);
			this.expableLv.setVisibility(View.VISIBLE);

			// As with the personal board, a first load reuses listCategory when it is already
			// present.
			if (listCategory != null && first) {
			} else {
				BbsThread bbsThread = new BbsThread("/rpc/social/bbs/list");
				bbsThread.setCompleteListener(new PocketColonyListener(this, false) {
					@Override
					@Deprecated
					protected void onComplete(JsonResultModel result, Object resultData) {
					}

					@Override
					public void onCompleteAction(JsonResultModel result) {
						// The overlay is dismissed before checking the result, so it closes on
						// success, on failure and when the data is null.
						showLoading(false, "");

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result.success) {
									listCategory = (BbsM.BbsPublicList) result.getResultData();
									// A null payload leaves the adapter untouched.
									if (listCategory == null)
										return;

									// Appends to parentList and childMap. They are cleared only in
									// onActivityResult for BOARD_CHANGED, before listCategory is
									// reset.
									analizeBbsPubList(listCategory);

									pubBBSSubTitle.setVisibility(View.VISIBLE);
									adapterPublic.setData(parentList, childMap);
									adapterPublic.notifyDataSetChanged();

								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											pubBBSSubTitle.setVisibility(View.INVISIBLE);

											if (isFinishing() == false)
												showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
										}
									});
								}
							}
						});
					}
				});
				bbsThread.start();

				showLoading(true, "");
			}
		}
	}

	/**
	 * The left tab is the personal board and the right tab is the public board. The write button
	 * opens the compose screen for this owner and expects a MYZIP_CHANGED result.
	 */
	@Override
	public void handleButtons(View v) {
		if (v.getId() == R.id.i_btn_write) {
			Intent intent = new Intent(BoardActivity.this, MyzipWriteActivity.class);
			intent.putExtra("omid", bbsowner_userid);
			startActivityForResult(intent, MYZIP_CHANGED);

		} else if (v.getId() == R.id.i_btn_tab_left || v.getId() == R.id.i_btn_tab_right) {
			changeBoard(v.getId() == R.id.i_btn_tab_left);
		} else if (v.getId() == R.id.i_btn_close_header) {
			onClose(null);
		} else if (v.getId() == R.id.i_btn_note_header) {
			prohibition(v);
		}

		super.handleButtons(v);
	}

	/**
	 * 선택한 게시판으로 전환한다.
	 */
	public void changeBoard(boolean showMyZip) {
		if (showMyZip) {
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 0); // myzip
		} else {
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 1); // public
		}

		loadList(true);
	}

	/**
	 * Exactly one tab is selected at a time.
	 */
	public void setTabButton(boolean isMyZip) {
		findViewById(R.id.i_btn_tab_left).setSelected(isMyZip);
		findViewById(R.id.i_btn_tab_right).setSelected(!isMyZip);
	}

	/**
	 * Shows the caution dialog with the prohibition title and text, unless the activity is
	 * finishing.
	 */
	public void prohibition(View v) {
		// SHOW PROHIBITION - DIALOG ACTIVITY
		if (isFinishing() == false)
			showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_prohibition), getString(R.string.m_prohibiton_info)));
	}

	/**
	 * Only RESULT_OK results change data. A comment change with a thread extra updates one cached
	 * row in place and returns without a network call. Every other OK case clears the relevant
	 * cache, so the loadList(true) at the end fetches fresh data for the current tab.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("devlog", "BoardActivity.onActivityResult " + requestCode + ", " + resultCode + ", " + data);
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == MYZIP_COMMERNT_CHANGED) {
				// Without the changed thread, the row to patch cannot be found, so the whole page
				// is dropped and refetched.
				if (data == null || data.hasExtra(CHANGED_COMMENT) == false) {
					myBbsThread.threadList = null;
				} else {
					MyBbsM.Thread oThread = (MyBbsM.Thread) data.getSerializableExtra(CHANGED_COMMENT);

					Iterator<MyBbsM.Thread> iter = myBbsThread.threadList.iterator();
					while (iter.hasNext()) {
						MyBbsM.Thread item = iter.next();
						if (item.tno == oThread.tno) {
							item.commentCnt = oThread.commentCnt;
							break;
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							myZipListAdapter.notifyDataSetChanged();
						}
					});

					return;
				}
			} else if (requestCode == MYZIP_CHANGED) {
				// A new or edited post makes the cached page stale.
				myBbsThread.threadList = null;
			} else if (requestCode == BOARD_CHANGED) {
				// Clearing listCategory makes the public tab refetch. The grouping lists are
				// emptied so that analizeBbsPubList starts from an empty structure.
				listCategory = null;

				parentList.clear();
				childMap.clear();
			}

			loadList(true);
		} else if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE) {
			finish();
		}
	}

	/**
	 * Sends the SET_SHOW_MENU call through JNIInterface, closes, and then resets the director's
	 * current tab to 0.
	 */
	@Override
	public void onClose(View v) {
		// TOP MENU 를 특정 값으로 설정해줄 시간
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
		super.onClose(v);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	/**
	 * The same JNI call as onClose, but it calls the superclass close directly, so
	 * setCurrentTab(0) is not run on back.
	 */
	@Override
	public void onBackPressed() {
		// TOP MENU 를 특정 값으로 설정해줄 시간
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
		super.onClose(null);
	}

	/**
	 * The Flurry session starts in onStart and ends in onStop, so each visible period forms one
	 * session.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * True when the owner id matches the logged-in member id, including the case where onCreate
	 * defaulted it from 0.
	 */
	private boolean isMyBbs() {
		return bbsowner_userid == PocketColonyDirector.getInstance().getMyMid();
	}

	/**********************************************
	 * 
	 * LAYOUT AREA. 여기부터 레이아웃 꾸미기.
	 * 
	 **********************************************/

	private void fitLayoutHeader() {
		// Header height is 122 design px. The title image is sized from its own bitmap dimensions
		// times SCR_WIDTH, so it keeps its aspect ratio at any screen width.
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 122);
		fl.setLayoutParams(lllp);
		
		BitmapDrawable draw = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		if(draw != null) {
			iv = (ImageView) findViewById(R.id.i_board_title);
			Bitmap bitmap = draw.getBitmap();
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();			
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int)(10 * SCR_WIDTH), -100000, -100000, (int)(width * SCR_WIDTH), (int)(height * SCR_WIDTH));
		}
		
		btn = (Button) findViewById(R.id.i_btn_note_header);
		// The note button sits at design (18,10) with size 70x74. The close button sits at x=552
		// with size 72x78, near the right edge of the 640px layout.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(18 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(70 * SCR_WIDTH), (int)(74 * SCR_WIDTH));		

		btn = (Button) findViewById(R.id.i_btn_close_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn, (int)(552 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(72 * SCR_WIDTH), (int)(78 * SCR_WIDTH));
	}

	private void fitLayoutTab() {
		
		// The tab bar is 114 design px tall. Each tab gets a 15px outer margin and 30px text.
		ll = (LinearLayout) findViewById(R.id.i_lay_tab_buttons);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 114);
		ll.setLayoutParams(lllp);
		
		btn = (Button) findViewById(R.id.i_btn_tab_left);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.setMargins((int) (SCR_WIDTH * 15), 0, 0, 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));
		btn.setText(R.string.l_myzipboard);
		
		btn = (Button) findViewById(R.id.i_btn_tab_right);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.setMargins(0, 0, (int) (SCR_WIDTH * 15), 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));
		btn.setText(R.string.l_fullboard);
	}

	private void fitLayoutContentBg() {
		
		// The list frame is built from separate images: the corners and the sides are 22 design px
		// thick, and the bottom row is 46 design px tall. Each image is sized here so that the
		// pieces meet at any screen width.
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (SCR_WIDTH * 15), 0, (int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 15));
		ll.setLayoutParams(fllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 22);
		lllp.height = (int) (SCR_WIDTH * 46);
		iv.setLayoutParams(lllp);
	}

	private void fitLayoutContents() {
		
		// Title is 558x68 design px with 41px side margins, which fills 41+558+41 = 640.
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 558);
		lllp.height = (int) (SCR_WIDTH * 68);
		lllp.setMargins((int) (SCR_WIDTH * 41), (int) (SCR_WIDTH * 22), (int) (SCR_WIDTH * 41), (int) (SCR_WIDTH * 1));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 34));
		
		tv = (TextView) findViewById(R.id.info);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, tv, (int)(41 * SCR_WIDTH), (int)(0 * SCR_WIDTH), (int)(558 * SCR_WIDTH), (int)(48 * SCR_WIDTH));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));		
		
		// The personal list and the public list get different side margins (41 vs 32) and bottom
		// margins, since only one is visible at a time.
		PullToRefreshListView lv = (PullToRefreshListView)findViewById(R.id.i_lst_main_list);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, lv, (int)(41 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(41 * SCR_WIDTH), (int)(2 * SCR_WIDTH));
		
		ExpandableListView elv = (ExpandableListView)findViewById(R.id.i_lst_main_exlist);		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, elv, (int)(32 * SCR_WIDTH), (int)(10 * SCR_WIDTH), (int)(32 * SCR_WIDTH), (int)(54 * SCR_WIDTH));

		
		// The write button is 286 design px wide, placed 177px from the left edge.
		btn = (Button) findViewById(R.id.i_btn_write);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, btn, (int)(177 * SCR_WIDTH), (int)(15 * SCR_WIDTH), -100000, (int)(60 * SCR_WIDTH), (int)(286 * SCR_WIDTH), (int)(94 * SCR_WIDTH));		
	}


	/*************************************************
	 * HIERACHY LIST
	 *************************************************/
	List<BbsM.CategoryList>  parentList = new ArrayList<BbsM.CategoryList>();
	/**
	 * Maps a group's catid to its child rows. Key -1 holds the favorite categories.
	 */
	Map<Integer, ArrayList<BbsM.CategoryList>> childMap = new HashMap<Integer, ArrayList<BbsM.CategoryList>>();
	/**
	 * Boxed key for the favorites group, used for every get and put on childMap.
	 */
	private Integer MINUS_1 = -1;

	/**
	 * Builds the favorites group, then one group per top-level category. Childless categories with
	 * a top-level parent become rows of that parent, and any of them that are favorites are also
	 * added to the favorites group. Childless top-level categories are groups with no rows and are
	 * listed as rows only under favorites. Example: A(catid 5, parent 0, 2 children), B(7, parent
	 * 5, 0 children), C(9, parent 0, 0 children), favorites 7 and 9. The result is parentList =
	 * [favorites, A, C] and childMap = {-1:[B, C], 5:[B], 9:[]}.
	 */
	private void analizeBbsPubList(BbsM.BbsPublicList listCategory) {
		// 즐겨찾기 추가
		BbsM.CategoryList cat = new BbsM.CategoryList();
		cat.catid = -1;
		cat.cat_name = getString(R.string.l_board_favor_title);
		parentList.add(cat);

		// 즐겨찾기 child
		ArrayList<BbsM.CategoryList> arr = new ArrayList<BbsM.CategoryList>();
		childMap.put(MINUS_1, arr);

		/*
		 * 자식이 없는 곳을 소팅해서 부모의 아이디에 넣는다.
		 */
		if (listCategory != null && listCategory.categoryList != null && listCategory.categoryList.size() != 0) {
			// The first pass creates all parent groups, so the second pass can look up a parent
			// regardless of list order.
			for (BbsM.CategoryList item : listCategory.categoryList) {
				if (item.parent_catid == 0) {
					parentList.add(item);

					ArrayList<BbsM.CategoryList> arrlist = new ArrayList<BbsM.CategoryList>();
					childMap.put(item.catid, arrlist);
				}
			}

			for (BbsM.CategoryList item : listCategory.categoryList) {
				if (item.parent_catid > 0 && item.child_catcnt == 0) {
					// Leaves whose parent is not top-level have no group and are skipped, even if
					// they are favorites.
					if (childMap.containsKey(item.parent_catid) == false) {
						continue;
					}

					for (BbsM.FavoriteList favo : listCategory.favoriteList) {
						if (favo.catid == item.catid) {
							item.is_fav = true;

							// Both branches end with the item appended to the favorites list. The
							// first branch swaps in a fresh list before the first add.
							if (childMap.get(MINUS_1).isEmpty()) {
								ArrayList<BbsM.CategoryList> arrlist = new ArrayList<BbsM.CategoryList>();
								childMap.put(MINUS_1, arrlist);
								childMap.get(MINUS_1).add(item);
							} else {
								childMap.get(MINUS_1).add(item);
							}
						}
					}

					childMap.get(item.parent_catid).add(item);
				}

				// A top-level leaf is already a group of its own, so it is only added as a row
				// when it is a favorite.
				if (item.parent_catid == 0 && item.child_catcnt == 0) {
					for (BbsM.FavoriteList favo : listCategory.favoriteList) {
						if (favo.catid == item.catid) {
							item.is_fav = true;

							if (childMap.get(MINUS_1).isEmpty()) {
								ArrayList<BbsM.CategoryList> arrlist = new ArrayList<BbsM.CategoryList>();
								childMap.put(MINUS_1, arrlist);
								childMap.get(MINUS_1).add(item);
							} else {
								childMap.get(MINUS_1).add(item);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sizes the empty-state icon to 215x216 design px and gives the message 40px margins and 26px
	 * text. It also stores both views in fields that loadList shows and hides.
	 */
	void fitLayoutEmptyView(View view) {
		listEmptyViewIcon = (ImageView)view.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams) listEmptyViewIcon.getLayoutParams();
		lllp.width = (int) (215 * SCR_WIDTH);
		lllp.height = (int) (216 * SCR_WIDTH);
		listEmptyViewIcon.setLayoutParams(lllp);		
		
		listEmptyViewMessage = (TextView)view.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams) listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40 * SCR_WIDTH), (int)(40 * SCR_WIDTH), (int)(40 * SCR_WIDTH), 0);
		listEmptyViewMessage.setLayoutParams(lllp);		
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * SCR_WIDTH));		
	}
}
