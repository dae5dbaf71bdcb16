/*
 * Loads the friends who have sent the user dona, shows them as a list or as an empty-state view,
 * and lets the user accept one, accept all, or send dona back. onCreate reads the counters from
 * the intent extras, sizes the fixed views relative to screen width, wires the close button and
 * starts the list request. Each server call runs on a FriendRankingThread and posts its result
 * back with runOnUiThread, because the handlers touch views. The now_loading flag, set through
 * toggleLoadingFilter, blocks row clicks while a request runs. leftInfo is changed by the accept
 * and send results, and backToRanking returns it to the caller.
 */
package kr.elbeza.minime.activity.sub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.FriendRankingActivity;
import kr.elbeza.minime.activity.adapter.ReceiveDonaFriendAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.friend.FriendRankingM;
import kr.elbeza.minime.service.friend.FriendRankingThread;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ResourcesUtil;

/**
 * Screen for receiving and returning dona; the public listener fields are meant to be attached
 * from outside, while the private methods drive the server calls.
 */
public class ReceiveFriendDonaActivity extends AbstractSubActivity {

	/**
	 * Pixel width read once in onCreate; every size in fitLayout and showReceiveDonaList is a
	 * ratio of it. For example, on a 720 px screen the header height is (int)(720 * 0.163) = 117.
	 */
	private int SCREEN_WIDTH;
	
	/**
	 * Replaced by the server result; the row positions carried in view tags are indices into its
	 * friendList.
	 */
	private FriendRankingM.DonaUserList receiveDonaList;
	
	/**
	 * Text size in pixels is width * FONT_RATE * factor. For example, 720 * 0.039 * 1.4 = 39.312,
	 * which is truncated to 39 px for the title.
	 */
	public static final double FONT_RATE = 0.039;
	
	/**
	 * Created only when the list has entries, so it stays null on the empty view and the callbacks
	 * check it before use.
	 */
	ReceiveDonaFriendAdapter receiveDonaFriendAdapter = null;
	
	/**
	 * Remaining receive and give counters and the time text, passed in by FriendRankingActivity
	 * and sent back by backToRanking.
	 */
	private FriendRankingM.LeftinfoItem leftInfo = null;	
	
	/**
	 * True while a request's loading overlay is shown; the per-row click listeners return early
	 * while it is set.
	 */
	boolean now_loading = false;
	
	/**
	 * Index into receiveDonaList.friendList of the last tapped row. It is stored as a field
	 * because the server callbacks and sendDona run after the click has returned.
	 */
	private int selecting_position = -1;
	
	private ImageCacheManager imageCacheManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Any exception from locking portrait orientation is ignored so that creation continues.
		try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } catch (Exception e) {}
		
		imageCacheManager = ImageCacheManager.getInstance();
		
		setContentView(R.layout.scr_act_receive_friend_dona);

		// Must be set before fitLayout, which multiplies every ratio by it.
		SCREEN_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth;
		
		Bundle bundle = getIntent().getExtras();	
		if (bundle != null) {
			leftInfo = (FriendRankingM.LeftinfoItem)bundle.getSerializable(FriendRankingActivity.DonaInfo);
			DebugManager.printLog("debug05", "leftInfo.timestring " +leftInfo.timestring);
			DebugManager.printLog("debug05", "leftInfo.givingdonacnt " +leftInfo.givingdonacnt);
			DebugManager.printLog("debug05", "leftInfo.recvdonacnt " +leftInfo.recvdonacnt);
		}	
		
		// Gives the list a non-null value before the server answers; it is replaced in the list
		// callback.
		receiveDonaList = new FriendRankingM.DonaUserList();
		
		fitLayout();
		
		setButtons();
		
		// Runs after the layout is sized, because the result views are added into the already
		// sized main layout.
		getShowReceiveDonaList();
	}	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		if(receiveDonaFriendAdapter != null) {
			// Releases the row bitmaps held by the adapter; the field is then nulled so late
			// callbacks skip it.
			receiveDonaFriendAdapter.unloadBitmap();
			receiveDonaFriendAdapter = null;
		}
	}
	
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
	}

	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	private void getShowReceiveDonaList() {
		
		// Sets now_loading and shows the overlay with the list-loading message until a result
		// branch clears it.
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_receive_list));
		
		// 리스트를 가져온다
		FriendRankingThread thread = new FriendRankingThread("/rpc/donapresent/receiveduserlist");
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				// The listener is called from the worker thread, so the view work is moved to the
				// UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(result.success) {
							receiveDonaList = (FriendRankingM.DonaUserList)result.getResultData();
							
							// With no data, the overlay is cleared but neither the list nor the
							// empty view is added.
							if(receiveDonaList == null || receiveDonaList.friendList == null) {
								toggleLoadingFilter(false);
								return;
							}
							
							if(receiveDonaList.friendList.size() > 0) {
								showReceiveDonaList();
							} else {
								showNoReceiveDona();
							}
						} else {
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_server_error), getString(R.string.m_ranking_fail_receive_list));
							
							// Skips the dialog when the activity is already finishing.
							if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							
							toggleLoadingFilter(false);
						}
						
					}
				});
			}
		});
		
		thread.start();
	}
	
	private void showReceiveDonaList() {
		
		DebugManager.printLog("------ showReceiveDonaList -----");
		
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.i_lay_main);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent and attached to mainLayout at the end. The buttons inside sit in
		// this RelativeLayout, which is why their params are cast to RelativeLayout.LayoutParams.
		RelativeLayout receiveDonaFriendListCompo = (RelativeLayout)inflater.inflate(R.layout.itm_receive_dona_friend_list, null);
		
		// 리스트
		ListView receiveDonaFriendListView = (ListView)receiveDonaFriendListCompo.findViewById(R.id.i_lst_receive_dona);
		// The adapter holds receiveDonaList itself, so setting flags on its items and calling
		// notifyDataSetChanged redraws the rows.
		receiveDonaFriendAdapter = new ReceiveDonaFriendAdapter(this, imageCacheManager, this, receiveDonaList);
		receiveDonaFriendListView.setAdapter(receiveDonaFriendAdapter);		
		receiveDonaFriendListView.setScrollingCacheEnabled(false);
		
		// 전체 받기 버튼
		Button receiveAllDonaButton = (Button)receiveDonaFriendListCompo.findViewById(R.id.i_btn_receive_all);
		RelativeLayout.LayoutParams receiveAllDonaParam = (RelativeLayout.LayoutParams)receiveAllDonaButton.getLayoutParams();
		
		// Sizes the "receive all" button. On a 720 px screen this gives 319 x 103 px.
		receiveAllDonaParam.width = (int)(SCREEN_WIDTH * 0.444);
		receiveAllDonaParam.height = (int)(SCREEN_WIDTH * 0.144);
		
		receiveAllDonaButton.setLayoutParams(receiveAllDonaParam);
		
		receiveAllDonaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReceiveAllDona();
			}
		});
			
		// 돌아가기 버튼
		Button backButton = (Button)receiveDonaFriendListCompo.findViewById(R.id.i_btn_back_to_ranking);
		RelativeLayout.LayoutParams backButtonParam = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
		
		// Sizes the back button at about half the width of "receive all", with the same height. On
		// a 720 px screen this gives 164 x 103 px.
		backButtonParam.width = (int)(SCREEN_WIDTH * 0.228);
		backButtonParam.height = (int)(SCREEN_WIDTH * 0.144);
		
		backButton.setLayoutParams(backButtonParam);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToRanking();
			}
		});
		
		// Added on top of the FrameLayout's existing children.
		mainLayout.addView(receiveDonaFriendListCompo);
		
		// The overlay is removed only after the list view has been attached.
		toggleLoadingFilter(false);	
	}
	
	private void showNoReceiveDona() {
		
		
		DebugManager.printLog("------ showNoReceiveDona -----");
		
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.i_lay_main);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		// 받을 도나가 없는 경우 표정넣기
		RelativeLayout noReceiveDonaCompo = (RelativeLayout)inflater.inflate(R.layout.cmp_receive_dona_no_friend, null);
		
		ImageView noReceiveDonaImg = (ImageView)noReceiveDonaCompo.findViewById(R.id.i_img_cryingboy);
		
		RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams)noReceiveDonaImg.getLayoutParams();
		
		// Square image at 45% of screen width, for example 324 x 324 px on a 720 px screen.
		imgParam.width = (int)(PC_Variables.getDisplayMetrics(this).screenWidth * 0.45);
		imgParam.height = imgParam.width;
				
		noReceiveDonaImg.setLayoutParams(imgParam);
		
		TextView comment = (TextView)noReceiveDonaCompo.findViewById(R.id.i_txt_no_friend_comment);
		// Comment text uses factor 1.2, for example 720 * 0.039 * 1.2 = 33.696, which becomes 33
		// px.
		comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(this).screenWidth * FONT_RATE * 1.2));
		
		Button backButton = (Button)noReceiveDonaCompo.findViewById(R.id.i_btn_back_to_ranking);
		RelativeLayout.LayoutParams backButtonParam = (RelativeLayout.LayoutParams)backButton.getLayoutParams();
		
		backButtonParam.width = (int)(PC_Variables.getDisplayMetrics(this).screenWidth * 0.444);
		backButtonParam.height = (int)(PC_Variables.getDisplayMetrics(this).screenWidth * 0.144);
		
		backButton.setLayoutParams(backButtonParam);
			
		mainLayout.addView(noReceiveDonaCompo);
		
		toggleLoadingFilter(false);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToRanking();
			}
		});		
	}
	
	/**
	 * Sizes the static views of scr_act_receive_friend_dona as fractions of SCREEN_WIDTH, so
	 * SCREEN_WIDTH must already be set.
	 */
	void fitLayout() {		
		
		// 헤더
		final ImageView friendDonaBgHeader = (ImageView)findViewById(R.id.i_img_friend_dona_bg_header);
		final RelativeLayout.LayoutParams headerParam = (RelativeLayout.LayoutParams)friendDonaBgHeader.getLayoutParams();
		
		headerParam.height = (int)(SCREEN_WIDTH * 0.163);
		
		friendDonaBgHeader.setLayoutParams(headerParam);
		
		// 바텀
		final ImageView friendDonaBgBottom = (ImageView)findViewById(R.id.i_img_friend_dona_bg_bottom);
		final RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams)friendDonaBgBottom.getLayoutParams();
		
		bottomParam.height = (int)(SCREEN_WIDTH * 0.072);
		
		friendDonaBgBottom.setLayoutParams(bottomParam);
		
		// 닫기버튼
		final Button closeButton = (Button)findViewById(R.id.i_btn_close);		
		final FrameLayout.LayoutParams closeButtonParam = (FrameLayout.LayoutParams)closeButton.getLayoutParams();
	
		// On a 720 px screen the close button is 81 x 87 px, with a right margin of 9 px and a top
		// margin of 3 px.
		closeButtonParam.width = (int)(SCREEN_WIDTH * 0.1125);
		closeButtonParam.height = (int)(SCREEN_WIDTH * 0.1219);
		closeButtonParam.rightMargin = (int)(SCREEN_WIDTH * 0.0125);
		closeButtonParam.topMargin = (int)(SCREEN_WIDTH * 0.0047);
		
		closeButton.setLayoutParams(closeButtonParam);
		
		// 타이틀
		final TextView receiveDonaListTitle = (TextView)findViewById(R.id.i_txt_receive_dona_list_title);
		FrameLayout.LayoutParams titleParam = (FrameLayout.LayoutParams)receiveDonaListTitle.getLayoutParams();
		
		titleParam.width = (int)(SCREEN_WIDTH * 0.83);
		titleParam.height = (int)(SCREEN_WIDTH * 0.108);
		// Left margin 52 px and top margin 48 px at 720 px; the title shares its left inset with
		// the main layout below.
		titleParam.setMargins((int)(SCREEN_WIDTH * 0.073) , (int)(SCREEN_WIDTH * 0.068), 0, 0);
		
		receiveDonaListTitle.setLayoutParams(titleParam);		
		receiveDonaListTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE * 1.4));
		
		// 전체 레이아웃
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.i_lay_main);
		FrameLayout.LayoutParams mainLayoutParam = (FrameLayout.LayoutParams)mainLayout.getLayoutParams();
		
		mainLayoutParam.width = (int)(SCREEN_WIDTH * 0.855);
		// At 720 px the main layout is 615 px wide, starting 52 px from the left and 144 px from
		// the top.
		mainLayoutParam.setMargins((int)(SCREEN_WIDTH * 0.073), (int)(SCREEN_WIDTH * 0.2), 0, 0);
		
		mainLayout.setLayoutParams(mainLayoutParam);
	}
	
	private void setButtons() {
		
		Button closeButton = (Button) findViewById(R.id.i_btn_close);
		// The listener field is initialized during construction, so it is already set when
		// onCreate reaches this line.
		closeButton.setOnClickListener(onCloseClickListener);

	}
	
	public android.view.View.OnClickListener onCloseClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			onClose(null);
		}
	};
	
	/**
	 * Does the same as the handler wired directly on the "receive all" button in
	 * showReceiveDonaList.
	 */
	public android.view.View.OnClickListener onReceiveAllDonaClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onReceiveAllDona();
		}
	};
	
	
	// 개별적으로 도나 받기
	public android.view.View.OnClickListener onReceiveDonaClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Ignores taps while any request is in progress.
			if(now_loading) return;
			
			// The tag is "<text>-<position>", and only the second field is used. For example,
			// "x-3" selects row 3.
			String[] splitedTag = ((String)v.getTag()).split("-");
			int selected_position = Integer.valueOf(splitedTag[1]);
			
			onReceiveDona(selected_position);
		}
	};
	
	private void onReceiveDona(int _selecting_position) {		
		
		DebugManager.printLog("----- onReceiveDona\u3000-----");
		
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_receive_dona));
		
		// The friend is read before the request, so its mid and receivedtime become the request
		// parameters.
		FriendRankingM.FriendItem selectedFriend = receiveDonaList.friendList.get(_selecting_position);
		selecting_position = _selecting_position;
		
		// 서버 요청
		FriendRankingThread thread = new FriendRankingThread("/rpc/donapresent/acceptdona");
		thread.addParam("frienduserid", selectedFriend.mid);
		thread.addParam("receivedtime", selectedFriend.receivedtime);
		thread.setCompleteListener(new PocketColonyListener(this, true) {
			
			@Override
			protected void onComplete(final JsonResultModel result, Object userData) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(result.success) {
							// 개별 받기후 버튼 비활성화
							receiveDonaList.friendList.get(selecting_position).alreadyReceiveDona = true;
							if(receiveDonaFriendAdapter != null) receiveDonaFriendAdapter.notifyDataSetChanged();
							
							// 남은 도나 카운트 감소
							if(leftInfo.recvdonacnt > 0)
								leftInfo.recvdonacnt--;

							// 뱃지 숨기여부 체크
							if(leftInfo.recvdonacnt <= 0){
								// Once nothing is left to receive, the stored receive-dona badge
								// flag is cleared and saved, but only if it is currently set.
								BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
								if(badgeM.recvDonaFlag == true){
									badgeM.recvDonaFlag = false;
									BadgeUtil.getInstance().saveBadgeInfo(badgeM);	
								}
							}
							
							toggleLoadingFilter(false);
							
						} else {
							// The third makeBundle argument matches the number of names put in
							// buttonNames: 1 here, and 2 in the send confirmation.
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title), getString(R.string.m_ranking_present_dona_receive_error), 1);		
							bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							
							if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							toggleLoadingFilter(false);
						}					
					}
				});	
			}
		});
		
		thread.start();	
	}
	
	// 전체 도나 받기
	private void onReceiveAllDona() {		
		
		DebugManager.printLog("----- onReceiveAllDona\u3000-----");
		
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_receive_dona));
		
		// 서버 요청
		FriendRankingThread thread = new FriendRankingThread("/rpc/donapresent/acceptalldona");
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if(result.isSuccess()) {
							
							if(receiveDonaFriendAdapter != null) {
								// Tells the adapter that every row has been received, instead of
								// flagging rows one by one.
								receiveDonaFriendAdapter.ReceiveAllDone = true;
								receiveDonaFriendAdapter.notifyDataSetChanged();
							}
							
							// After accepting all, no dona is left to receive, so the count is set
							// directly to zero.
							leftInfo.recvdonacnt = 0;
							
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_received_dona), getString(R.string.m_ranking_received_all_dona), 1);
							bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							// Tags the dialog with DID_RECEIVED_ALL_DONA, the value
							// handlePopupButtons compares dialogNum against.
							bundle.putInt("userdata", AbstractCommonDialog.DID_RECEIVED_ALL_DONA);
							
							if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

							// 뱃지 숨기기
							BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
							// Unlike a single accept, this clears the badge without checking the
							// remaining count.
							if(badgeM.recvDonaFlag == true){
								badgeM.recvDonaFlag = false;
								BadgeUtil.getInstance().saveBadgeInfo(badgeM);	
							}
							
							toggleLoadingFilter(false);	
							
						} else {							
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title), getString(R.string.m_ranking_present_dona_receive_error), 1);		
							bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							
							if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							toggleLoadingFilter(false);
						}					
					}
				});	
			}
		});
		
		thread.start();			
	}
	
	void toggleLoadingFilter(boolean isEnable) {
		
		toggleLoadingFilter(isEnable, null);
	}
	
	void toggleLoadingFilter(boolean isEnable, String loadingMsg) {
		
		this.now_loading = isEnable;
		// A null message is shown as an empty string.
		showLoading(now_loading, loadingMsg != null ? loadingMsg : "");
	}
	
	public android.view.View.OnClickListener sendDonaOnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(now_loading) return;
			
			// The tag is "<text>-<state>-<position>". For example, "a-2-5" means state 2 (can
			// send) for row 5.
			String[] tagValues = ((String)v.getTag()).split("-");		
			
			// 0 : not available on device,  1 : Already Sent Dona,  2 : Can Send Dona
			int drawable_int = Integer.valueOf(tagValues[1]);
			// 선택된 목록 위치
			int selected_position = Integer.valueOf(tagValues[2]);
			// Stored before any dialog so that sendDona, whether called now or after confirmation,
			// targets this row.
			selecting_position = selected_position;
			
			Bundle bundle = null;

			// With no sends left, the limit notice is shown whatever the row's state.
			if(leftInfo.givingdonacnt <=0 ){
				bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title), getString(R.string.m_ranking_present_dona_disable_max), 1);		
				bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_close)});
			}
			else{
				switch (drawable_int) {
				case 0:
					bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title), getString(R.string.m_ranking_present_dona_disable_device), 1);		
					bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
					break;
				case 1:
					bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title), getString(R.string.m_ranking_present_dona_disable_given), 1);		
					bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
					break;
				case 2:
					
					bundle = null;
					// The preference counts how many confirmations have been shown. A missing
					// value or "0" sets it to "1" with a dialog, "1" and "2" move it to 2 and 3
					// with a dialog, and "3" or more sends without asking. The user therefore
					// confirms three times before sends go straight through.
					if (ResourcesUtil.isContainPreference("count_send_dona") && ResourcesUtil.loadStringPreference("count_send_dona").equals("0") == false) {

						int cnt = Integer.parseInt(ResourcesUtil.loadStringPreference("count_send_dona"));
						if(cnt < 3){					
							ResourcesUtil.saveStringPreference("count_send_dona", String.valueOf(cnt+1));

							bundle = NotificationDialog.makeBundle(getString(R.string.l_ready_login), getString(R.string.m_ranking_present_dona_give_conf), 2);		
							bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel_2), getString(R.string.l_ranking_present_btn)});
						}
						else{
							// bundle stays null, so no dialog is shown and the send starts at
							// once.
							sendDona();
						}
									
					} else {
						ResourcesUtil.saveStringPreference("count_send_dona", "1");
						
						bundle = NotificationDialog.makeBundle(getString(R.string.l_ready_login), getString(R.string.m_ranking_present_dona_give_conf), 2);		
						bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel_2), getString(R.string.l_ranking_present_btn)});
				
					}
					break;
					

				default:
					break;
				}
			}

			if (bundle != null) {
				// Tags every dialog from this listener so that handlePopupButtons can recognise
				// the confirmation's positive button.
				bundle.putInt("userdata", AbstractCommonDialog.DID_RANKING_DONA_PRESENT);
				if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
			}
		}
	};
	
	/**
	 * Puts the updated leftInfo in the result intent so the ranking screen can refresh its
	 * counters.
	 */
	private void backToRanking() {
		
		Intent intent = new Intent();
		intent.putExtra(FriendRankingActivity.DonaInfo, leftInfo);	
		setResult(RESULT_OK, intent);
		
		// Goes back with RESULT_OK and the intent already set.
		onBackPressed();
	}
	
	@Override
	protected void handlePopupButtons(View v, int dialogNum, Object returnObject) {
		
		if (dialogNum == AbstractCommonDialog.DID_RECEIVED_ALL_DONA) {
			DebugManager.printLog("debug05","receive all dona");
		}
		
		// Only the positive button of a present dialog sends; the row comes from
		// selecting_position, set when the row was tapped.
		if(dialogNum == AbstractCommonDialog.DID_RANKING_DONA_PRESENT && v.getId() == R.id.i_btn_positive) {
			sendDona();
		}
	}
	
	private void sendDona() {
		
		toggleLoadingFilter(true, getString(R.string.m_ranking_load_send_dona));
		
		// 서버 요청
		FriendRankingThread thread = new FriendRankingThread("/rpc/donapresent/senddona");
		// Sends to the friend at selecting_position, the row that was tapped.
		thread.addParam("frienduserid", receiveDonaList.friendList.get(selecting_position).mid);
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(result.success) {
							
							// The receive count and the time come from the server, while the give
							// count is decremented locally.
							FriendRankingM.LeftInfo userleftInfo = (FriendRankingM.LeftInfo)result.getResultData();
							
							if(userleftInfo != null && userleftInfo.leftinfo != null) {
								
								leftInfo.recvdonacnt = userleftInfo.leftinfo.recvdonacnt;
								leftInfo.timeseconds = userleftInfo.leftinfo.timeseconds;
								leftInfo.timestring = userleftInfo.leftinfo.timestring;
								
								leftInfo.givingdonacnt--;
								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										if(receiveDonaFriendAdapter == null) return;
										// Records this friend's mid with the adapter so that
										// friend's send control can be shown as disabled.
										receiveDonaFriendAdapter.setPresentDisableMid(receiveDonaList.friendList.get(selecting_position).mid);
										receiveDonaFriendAdapter.notifyDataSetChanged();									
									}
								});
							}
							
						} else {
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title), getString(R.string.m_ranking_present_dona_error), 1);		
							bundle.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							
							if(!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						}
						
						// The overlay is cleared after both success and failure.
						toggleLoadingFilter(false);
					}
				});	
			}
		});
		
		thread.start();	
	}
}
