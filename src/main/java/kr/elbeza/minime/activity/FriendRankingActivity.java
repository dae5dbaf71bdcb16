/*
 * Shows a paged ranking of friends and lets the user send dona to a friend or open a screen for
 * receiving dona. onCreate sizes the views from the screen width, wires the buttons and calls
 * fetchRanking. The background request in fetchRanking replaces friendRanking and then builds
 * either the list or an empty-state panel, and fetchNextRanking appends a further page when the
 * list ends with a loader item. friendRanking is shared by the list adapter, the status bar and
 * the send flow, and its leftinfo counters are changed locally after a send or after
 * ReceiveFriendDonaActivity returns. fetchRanking and sendDona raise now_loading through
 * toggleLoadingFilter, and every click handler and the back key return early while it is true.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.FriendRankingAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.sub.ReceiveFriendDonaActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.friend.FriendRankingM;
import kr.elbeza.minime.service.friend.FriendRankingThread;
import kr.elbeza.minime.utility.BadgeUtil;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ResourcesUtil;

public class FriendRankingActivity extends AbstractActivity
{

	// Friend Ranking Activity File

	public static String							DonaInfo						= "dona_info";
	/**
	 * Request code given to startActivityForResult in onReceiveDona; onActivityResult ignores
	 * results with any other code.
	 */
	public static int								DonaPresetResult				= 1001;
	/**
	 * Text sizes are this fraction of the screen width in pixels: at 640 px, 640 * 0.039 = 24.96,
	 * which the int casts turn into 24 px.
	 */
	public static final double						FONT_RATE						= 0.039;
	/**
	 * Page size sent as rowcnt by both the first-page request and every next-page request.
	 */
	private static final int						ROWCNT							= 20;

	// fitLayout's args
	private ImageView								iv;
	/**
	 * These view and layout-param fields are scratch slots that fitLayout, setButtons,
	 * showRankingStatus and showNoFriend reassign on each use; no value is meant to survive
	 * between calls.
	 */
	private Button									btn;
	private TextView								tv;
	private LinearLayout							ll;
	private FrameLayout								fl;
	private FrameLayout.LayoutParams					fllp;
	private RelativeLayout.LayoutParams				rllp;
	private LinearLayout.LayoutParams					lllp;

	//// Friend Ranking Data
	static FriendRankingAdapter							friendRankingAdapter			= null;
	/**
	 * Current ranking model (friendList, rowno, lastweek, leftinfo). Each fetchRanking result
	 * replaces it, fetchNextRanking appends to its list, and onDestroy sets it to null.
	 */
	private FriendRankingM.RankingList				friendRanking					= null;
	/**
	 * Index into friendRanking.friendList of the row tapped last, -1 until the first tap. sendDona
	 * reads it later, after the confirmation dialog, so it must still point at the same friend
	 * when the positive button is pressed.
	 */
	private int										selecting_friendposition		= -1;
	/**
	 * Taken from the lastweek flag of the first page. While true, the status views stay hidden,
	 * the header image is swapped, and closing the screen reports the ranking as seen.
	 */
	boolean											last_week_ranking				= false;			// 지난주 랭킹 보는 중
	//
	boolean											now_loading						= false;

	/**
	 * Screen width in pixels, set by fitLayout; every size derived from it comes out 0 if read
	 * before fitLayout runs.
	 */
	private int										SCR_WIDTH						= 0;

	private Activity									activity;
	private ImageCacheManager							iconImageManager;

	private ImageView								imgBtn;
	private ListView									listView						= null;

	/**
	 * Expects the view tag to be a dash-separated string whose second field is the kind and third
	 * the list position, so a tag like "a-2-5" gives kind 2 and position 5.
	 */
	public View.OnClickListener sendDonaOnClickListener = new View.OnClickListener()
	{
		public void onClick( final View v )
		{
			// 로딩 중에는 버튼 터치를 막음
			if( now_loading )
			{
				return;
			}


			Bundle bd = null;
			final String str = (String) v.getTag();
			final String[] strs = str.split("-");
			final int kind = Integer.valueOf(strs[1]);
			final int position = Integer.valueOf(strs[2]);

			// Stored before any check so the positive button of the confirmation dialog
			// (handlePopupButtons, then sendDona) acts on this row.
			selecting_friendposition = position;

			// 보낼 수 있는 도나츠 개수가 남아있지 않으면 전송을 하지 않음
			if( friendRanking.leftinfo.givingdonacnt <= 0 )
			{
				bd = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
						getString(R.string.m_ranking_present_dona_disable_max), 1);

				String[] buttonNames =
				{ getString(R.string.l_close) };
				bd.putStringArray("buttonNames", buttonNames);
			}
			else
			{

				// Kinds 0 and 1 only show a refusal dialog, kind 2 is the only path that can send,
				// and any other value returns with no dialog.
				switch( kind )
				{
					// 오늘 이 디바이스에서 보낸 도나츠 개수가 오늘 리미트보다 커서 전송하지 않음
					case 0:
						bd = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
								getString(R.string.m_ranking_present_dona_disable_device), 1);

						String[] buttonNames =
						{ getString(R.string.l_confirm) };
						bd.putStringArray("buttonNames", buttonNames);
						break;

					// 오늘 이 디바이스에서 보낸 것도 아니고 보내지는 도나츠 전체수로도 리미트를 넘었기 때문에 전송하지 않음
					case 1:
						bd = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
								getString(R.string.m_ranking_present_dona_disable_given), 1);

						String[] buttonNames2 =
						{ getString(R.string.l_confirm) };
						bd.putStringArray("buttonNames", buttonNames2);
						break;

					// 처음 3번까지는 확인 팝업을 띄우고 그 이후로는 바로 전송함
					case 2:
						// A preference counter limits how often confirmation is asked. A missing
						// or "0" value stores "1" and asks, values below 3 are incremented and
						// ask, and 3 or more sends at once. Trace: the first tap stores 1 and
						// asks, the second stores 2, the third stores 3, and the fourth and later
						// taps send without a dialog.
						boolean isreceived = ResourcesUtil.isContainPreference("count_send_dona");
						if( isreceived
								&& !ResourcesUtil.loadStringPreference("count_send_dona").equals("0") )
						{
							int count = Integer.parseInt(ResourcesUtil.loadStringPreference("count_send_dona"));

							if( count < 3 )
							{
								ResourcesUtil.saveStringPreference("count_send_dona", String.valueOf(count + 1));

								bd = NotificationDialog.makeBundle(getString(R.string.l_ready_login),
										getString(R.string.m_ranking_present_dona_give_conf), 2);

								String[] buttonNames3 =
								{ getString(R.string.l_cancel_2), getString(R.string.l_ranking_present_btn) };
								bd.putStringArray("buttonNames", buttonNames3);
							}
							else
							{
								// Sends immediately; bd stays null, so no dialog follows.
								sendDona();
							}
						}
						else
						{
							// 저장된 횟수가 없거나 0이면 1로 저장
							ResourcesUtil.saveStringPreference("count_send_dona", "1");

							bd = NotificationDialog.makeBundle(getString(R.string.l_ready_login),
									getString(R.string.m_ranking_present_dona_give_conf), 2);

							String[] buttonNames3 =
							{ getString(R.string.l_cancel_2), getString(R.string.l_ranking_present_btn) };
							bd.putStringArray("buttonNames", buttonNames3);
						}
						break;

					default:
						// 아무런 처리를 하지 않음
						return;
				}


			}

			// bd is null only when sendDona has already been called above.
			if( bd != null )
			{
				// Tags the dialog with DID_RANKING_DONA_PRESENT, the request code
				// handlePopupButtons checks before calling sendDona.
				bd.putInt("userdata", AbstractCommonDialog.DID_RANKING_DONA_PRESENT);
				if( isFinishing() == false )
				{
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, bd);
				}
			}

		}
	};

	public View.OnClickListener itemOnClickListener = new View.OnClickListener()
	{
		public void onClick( final View v )
		{
			// 로딩 중에는 버튼 터치를 막음
			if( now_loading )
			{
				return;
			}

			// The row view's id is used as its index into friendRanking.friendList.
			final int position = v.getId();
			final int memberno = friendRanking.friendList.get(position).mid;

			selecting_friendposition = position;
			getshowFriendDesc(selecting_friendposition);

		}
	};

	public View.OnClickListener nextOnClickListener = new View.OnClickListener()
	{
		public void onClick( final View v )
		{
			// 로딩 중에는 버튼 터치를 막음
			if( now_loading )
			{
				return;
			}

			// Does nothing unless the list currently ends with the loader placeholder.
			fetchNextRanking();
		}
	};

	private long	lastClickTime	= 0;
	public View.OnClickListener onCloseClickListener = new View.OnClickListener()
	{
		public void onClick( final View v )
		{
			// 로딩 중에는 버튼 터치를 막음
			if( now_loading )
			{
				return;
			}

			// When closing while last week's ranking is shown, the seen-report request is started
			// just before onClose.
			if( last_week_ranking )
			{
				setCheckedLastWeekRanking();
			}
			onClose(null);
		}
	};

	public View.OnClickListener onReceiveDonaClickListener = new View.OnClickListener()
	{
		public void onClick( final View v )
		{
			// 로딩 중에는 버튼 터치를 막음
			if( now_loading )
			{
				return;
			}

			onReceiveDona();
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		DebugManager.printLog("TEST_IMAGE..", "FriendRankingActivity is called");

		setContentView(R.layout.scr_act_friend_ranking);

		try
		{
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch ( Exception e )
		{
		}

		iconImageManager = ImageCacheManager.getInstance();

		// Empty model until the fetchRanking result replaces it; onRestart fetches again if its
		// list or leftinfo is still null.
		friendRanking = new FriendRankingM.RankingList();
		activity = this;

		// 배경 이미지 설정
		ImageView imgHeader = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
		ImageView imgContent = (ImageView) findViewById(R.id.i_img_ranking_bg_content);
		ImageView imgFooter = (ImageView) findViewById(R.id.i_img_ranking_bg_footer);
		imgHeader.setImageResource(R.drawable.bgi_ranking_header);
		imgContent.setImageResource(R.drawable.bgi_ranking_content);
		imgFooter.setImageResource(R.drawable.bgi_ranking_footer_last);



		// fitLayout must set SCR_WIDTH before the fetch callback calls showRankingList or
		// showNoFriend, which size views from it.
		fitLayout();
		setButtons();

		fetchRanking();

	}

	@Override
	protected void onDestroy()
	{

		friendRanking = null;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.itm_friend_ranking_list, null);
		ListView listView = (ListView) rl.findViewById(R.id.i_lst_ranking_list);
		listView.setAdapter(null);
		// The adapter field is static, so without clearing it here it would outlive this activity
		// instance; its bitmaps are unloaded first.
		if( friendRankingAdapter != null )
		{
			friendRankingAdapter.unloadBitmap();
			friendRankingAdapter = null;
		}

		super.onDestroy();
	}

	/**
	 * Requests the first page (rowno 0) on a FriendRankingThread. The listener moves to the UI
	 * thread, clears the loading filter, and then either renders the result or shows an error
	 * dialog.
	 */
	private void fetchRanking()
	{
		DebugManager.printLog("FriendRank", " start fetch Ranking");
		// 일단 로딩 화면에 출력
		String logMessage = getString(R.string.m_ranking_load_ranking_list);
		toggleLoadingFilter(true, logMessage);
		// Reset before the request so the flag reflects only the new result.
		last_week_ranking = false;

		FriendRankingThread thread = new FriendRankingThread("/rpc/friend/ranking/list");
		thread.addParam("rowcnt", ROWCNT);
		thread.addParam("rowno", 0);
		thread.addParam("order", "desc");
		thread.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction( final JsonResultModel result )
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{

						// 로딩 화면 제거
						toggleLoadingFilter(false);

						if( result.success == true )
						{
							// Replaces the whole model, leftinfo included, so any pages loaded
							// earlier are dropped.
							friendRanking = (FriendRankingM.RankingList) result.getResultData();

							// 랭킹 리스트가 없다면 랭킹 리스트에 대한 로직을 진행하지 않도록
							if( friendRanking != null && friendRanking.friendList != null )
							{

								// 데이터 불러왔으니 더 불러오고 할 때 프로그래스바 추가해주기 위해서 로직 집어 넣음
								if( friendRanking.rowno > 0 )
								{
									// A positive rowno means more rows remain, so an item with
									// ui_loader set is appended as the last row; this is the
									// marker fetchNextRanking looks for. For example, 20 friends
									// with rowno 20 gives a list of 21 items.
									FriendRankingM.FriendItem item = new FriendRankingM.FriendItem();
									item.ui_loader = true;
									friendRanking.friendList.add(item);
								}

								if( friendRanking.lastweek )
								{
									last_week_ranking = true;
									// Only the header image changes here; showRankingStatus hides
									// the status views based on last_week_ranking.
									changeBgToLastWeek();
								}
								else
								{
									last_week_ranking = false;
								}

								showRankingStatus();

							}

							// A null model, a null list and an empty list all lead to the
							// empty-state panel.
							if( friendRanking == null || friendRanking.friendList == null
									|| friendRanking.friendList.size() == 0 )
							{
								showNoFriend();
							}
							else
							{
								showRankingList();
							}

						}
						else
						{
							// On failure the loading filter is already cleared, and the error text
							// comes from ErrorMessageUtil.
							if( isFinishing() == false )
							{
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle("",
												ErrorMessageUtil.makeErrorMessage(result)));
							}

						}
					}
				});
			}
		});

		thread.start();
	}

	public void fetchNextRanking()
	{
		// Requires a non-empty list, and does nothing unless its last item is the loader placeholder
		// added after the previous page; it is removed before the next page is asked for, whether or
		// not a request follows.
		if( !friendRanking.friendList.get(friendRanking.friendList.size() - 1).ui_loader )
		{
			return;
		}
		friendRanking.friendList.remove(friendRanking.friendList.size() - 1);
		// A rowno of 0 means no further rows, and the loader has still been removed above, so no
		// request follows.
		if( friendRanking.rowno > 0 )
		{
			// Sends the rowno returned by the previous page as the offset for this page. No
			// loading filter is shown for this request.
			FriendRankingThread thread = new FriendRankingThread("/rpc/friend/ranking/list");
			thread.addParam("rowcnt", ROWCNT);
			thread.addParam("rowno", friendRanking.rowno);
			thread.addParam("order", "desc");

			thread.setCompleteListener(new PocketColonyCompleteListener()
			{
				public void onCompleteAction( final JsonResultModel result )
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if( result.success == true )
							{
								// The new page is appended only if its lastweek matches the
								// current model, so a page for the other week is discarded.
								FriendRankingM.RankingList org = (FriendRankingM.RankingList) result.getResultData();

								// 최대한 NULL체크 하자 죽으면 소스 다시 봐야 함
								if( org != null && org.friendList != null && friendRanking != null
										&& friendRanking.friendList != null
										&& friendRanking.lastweek == org.lastweek )
								{

									// 기존 데이터에 추가
									friendRanking.friendList.addAll(org.friendList);

									// 마지막 안 뿌려줬던 읽은 열 수
									friendRanking.rowno = org.rowno;

									// 다시 불러와서 있으면 프로그래스바 추가 없으면 추가 안해주면서 번갈아서만 생겨나도록 하는 로직
									if( friendRanking != null && friendRanking.friendList != null
											&& friendRanking.rowno > 0 )
									{
										// The loader is added again only while rowno stays
										// positive, so at most one loader ever sits at the end of
										// the list.
										FriendRankingM.FriendItem item = new FriendRankingM.FriendItem();
										item.ui_loader = true;
										friendRanking.friendList.add(item);
									}
									// 지난 주 랭킹을 보고 있었고 다시 조회해서 데이터가 0 개면 지난주 랭킹 확인을 서버에 알림
									if( (last_week_ranking) && (org.friendList.size() == 0) )
									{
										// An empty page while viewing last week also reports that
										// week as seen.
										setCheckedLastWeekRanking();
									}
								}
								else
								{
									if( last_week_ranking )
										setCheckedLastWeekRanking();
								}
								// The adapter is refreshed whether the page was appended or
								// discarded, because the loader row was removed in either case.
								if( friendRankingAdapter != null )
								{
									friendRankingAdapter.notifyDataSetChanged();
								}
							}
							else
							{
								if( isFinishing() == false )
								{
									showDialog(
											AbstractCommonDialog.DID_NOTIFICATION,
											NotificationDialog.makeBundle("",
													ErrorMessageUtil.makeErrorMessage(result)));
								}

							}
						}
					});
				}
			});

			thread.start();


		}

	}

	/**
	 * 지난주 랭킹을 확인했음을 서버에 알림
	 */
	private void setCheckedLastWeekRanking()
	{
		// Fire-and-forget request: no loading filter is shown and its result is ignored.
		FriendRankingThread thread = new FriendRankingThread("/rpc/friend/ranking/checklastweek");
		thread.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction( final JsonResultModel result )
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
					}
				});
			}
		});

		thread.start();
	}

	private void sendDona()
	{
		// 일단 로딩 화면에 출력
		String logMessage = getString(R.string.m_ranking_load_send_dona);
		toggleLoadingFilter(true, logMessage);

		// Reads the friend's mid at selecting_friendposition, which must be a valid index into the
		// current list.
		FriendRankingThread thread = new FriendRankingThread("/rpc/donapresent/senddona");
		thread.addParam("frienduserid", friendRanking.friendList.get(selecting_friendposition).mid);
		thread.setCompleteListener(new PocketColonyCompleteListener()
		{
			public void onCompleteAction( final JsonResultModel result )
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Bundle bd = null;
						if( result.success == true )
						{
							// The result wraps an updated leftinfo. Received count and time come
							// from the server, but givingdonacnt is decremented locally: 5 becomes
							// 4, and the send listener compares that value with 0 on the next tap.
							FriendRankingM.LeftInfo leftInfo = (FriendRankingM.LeftInfo) result.getResultData();

							if( leftInfo != null )
							{

								if( leftInfo.leftinfo != null )
								{
									friendRanking.leftinfo.recvdonacnt = leftInfo.leftinfo.recvdonacnt;
									friendRanking.leftinfo.timeseconds = leftInfo.leftinfo.timeseconds;
									friendRanking.leftinfo.timestring = leftInfo.leftinfo.timestring;
									friendRanking.leftinfo.givingdonacnt--;

									runOnUiThread(new Runnable()
									{
										public void run()
										{
											showRankingStatus();
											// Marks the row at selecting_friendposition in the
											// adapter before the list is redrawn.
											friendRankingAdapter.setPresentDisable(selecting_friendposition);
											friendRankingAdapter.notifyDataSetChanged();
										}
									});

								}
							}

						}
						else
						{
							// On failure leftinfo is left unchanged and only the error dialog is
							// shown.
							bd = NotificationDialog.makeBundle(getString(R.string.l_ranking_present_dona_title),
									getString(R.string.m_ranking_present_dona_error), 1);
							String[] buttonNames =
							{ getString(R.string.l_confirm) };
							bd.putStringArray("buttonNames", buttonNames);

							if( isFinishing() == false )
							{
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, bd);
							}
						}

						// 로딩 화면 제거
						toggleLoadingFilter(false);
					}
				});
			}
		});

		thread.start();
	}

	private void getshowFriendDesc( int position )
	{
		// The FriendItem itself is passed as a Serializable under "data_key_friend_data", tagged
		// with the same id as the dialog.
		Bundle bd = new Bundle();
		bd.putInt("userdata", AbstractCommonDialog.DID_RANKING_FRIEND_DESC);
		bd.putSerializable("data_key_friend_data", friendRanking.friendList.get(position));

		if( isFinishing() == false )
		{
			showDialog(AbstractCommonDialog.DID_RANKING_FRIEND_DESC, bd);
		}

	}

	/**
	 * In the current week this updates the time line and the receivable count; for last week it
	 * hides both and the receive button. The sendable count is refreshed in both cases whenever
	 * leftinfo exists.
	 */
	private void showRankingStatus()
	{
		DebugManager.printLog("FriendRank", "showRankingStatus is called");

		// 지난주 정보 보고 있을 때는 일부 정보 해당 없으므로 제거
		if( !last_week_ranking )
		{
			TextView leftTextview = (TextView) findViewById(R.id.i_txt_limit_time);
			// The time line is hidden when timestring is null or empty.
			if( friendRanking.leftinfo.timestring != null && friendRanking.leftinfo.timestring.length() > 0 )
			{
				if( !TextUtils.isEmpty(friendRanking.leftinfo.timestring) )
				{
					leftTextview.setVisibility(View.VISIBLE);
					leftTextview.setText(getResources().getString(R.string.f_ranking_left_time,
							friendRanking.leftinfo.timestring));
				}
				else
				{
					leftTextview.setVisibility(View.GONE);
				}
			}
			else
			{
				leftTextview.setVisibility(View.GONE);
			}

			TextView receivableDonaCountTextview = (TextView) findViewById(R.id.i_txt_receive_dona_num);
			// The count badge is shown only above 0, and chgDonaCntLay widens it for three or more
			// digits.
			if( friendRanking.leftinfo.recvdonacnt > 0 )
			{
				int cnt = friendRanking.leftinfo.recvdonacnt;
				receivableDonaCountTextview.setText(String.valueOf(cnt));
				chgDonaCntLay(receivableDonaCountTextview, cnt);
				receivableDonaCountTextview.setVisibility(View.VISIBLE);
			}
			else
			{
				receivableDonaCountTextview.setVisibility(View.GONE);
			}
		}
		else
		{
			(findViewById(R.id.i_txt_limit_time)).setVisibility(View.GONE);
			btn = (Button) findViewById(R.id.i_btn_receive_dona);
			btn.setVisibility(View.GONE);

			(findViewById(R.id.i_txt_receive_dona_num)).setVisibility(View.GONE);
		}

		TextView sendableTextview = (TextView) findViewById(R.id.i_txt_sendable_dona);
		if( friendRanking != null && friendRanking.leftinfo != null )
		{
			sendableTextview.setText(getResources().getString(R.string.f_ranking_sendable_dona,
					friendRanking.leftinfo.givingdonacnt));
		}

	}

	/**
	 * The first call inflates the list layout into i_lay_main and creates the adapter. Later
	 * calls, after a refetch, build a new adapter on the same ListView instead of inflating again.
	 */
	private void showRankingList()
	{
		DebugManager.printLog("FriendRank", "showRankingList is called");

		if( listView == null )
		{
			DebugManager.printLog("FriendRank", " listView is null");
			FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_main);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.itm_friend_ranking_list, null);

			FrameLayout flBbox = (FrameLayout) rl.findViewById(R.id.i_lay_ranking_bottom);
			rllp = (RelativeLayout.LayoutParams) flBbox.getLayoutParams();
			// The bottom bar is 4.7% of the screen width, so 640 px gives (int) 30.08 = 30 px.
			rllp.height = (int) (SCR_WIDTH * 0.047);
			flBbox.setLayoutParams(rllp);

			// 친구 초대 버튼은 보이지 않음
			imgBtn = (ImageView) rl.findViewById(R.id.i_btn_invite_friend);
			imgBtn.setVisibility(View.GONE);

			listView = (ListView) rl.findViewById(R.id.i_lst_ranking_list);

			friendRankingAdapter = new FriendRankingAdapter(this, iconImageManager, friendRanking, this);
			listView.setAdapter(friendRankingAdapter);
			listView.setScrollingCacheEnabled(false);

			fl.addView(rl);

		}
		else
		{
			DebugManager.printLog("FriendRank", "listView is not null");
			// The new adapter is built on the replaced friendRanking.
			friendRankingAdapter = new FriendRankingAdapter(this, iconImageManager, friendRanking, this);
			listView.setAdapter(friendRankingAdapter);
			listView.setScrollingCacheEnabled(false);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					friendRankingAdapter.notifyDataSetChanged();
				}
			});
		}


	}

	/**
	 * Inflates the empty-state panel into i_lay_main and hides the receive button and its count.
	 * It clears the loading filter itself at the end.
	 */
	private void showNoFriend()
	{
		btn = (Button) findViewById(R.id.i_btn_receive_dona);
		btn.setVisibility(View.GONE);
		tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
		tv.setVisibility(View.GONE);

		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_main);


		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.cmp_friend_ranking_no_friend, null);


		iv = (ImageView) rl.findViewById(R.id.i_img_cryingboy);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Square image at 38% of the width: 640 px gives 243 px per side and a 19 px top margin.
		rllp.width = (int) (SCR_WIDTH * 0.38);
		rllp.height = rllp.width;
		rllp.setMargins(0, (int) (SCR_WIDTH * 0.03), 0, 0);
		iv.setLayoutParams(rllp);


		// 지난 주 랭킹을 보고 있다면 지난주 랭킹을 위한 텍스트로 표시
		if( last_week_ranking )
		{
			// For last week the search button is hidden and both texts are replaced with last-week
			// strings, so no click listener is attached.
			btn = (Button) rl.findViewById(R.id.i_btn_search_friend);
			btn.setVisibility(View.GONE);

			tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_title);
			tv.setText(getResources().getString(R.string.l_ranking_lastweek_title));
			rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03),
					(int) (SCR_WIDTH * 0.034), 0);
			tv.setGravity(Gravity.LEFT);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (SCR_WIDTH * FONT_RATE * 1.1) );

			tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_comment);
			tv.setText(getResources().getString(R.string.l_ranking_lastweek_text));
			rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03),
					(int) (SCR_WIDTH * 0.034), 0);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (SCR_WIDTH * FONT_RATE * 1.0) );
			fl.addView(rl);

		}
		else
		{
			tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_title);
			rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03),
					(int) (SCR_WIDTH * 0.034), 0);
			tv.setGravity(Gravity.LEFT);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (SCR_WIDTH * FONT_RATE * 1.1) );

			tv = (TextView) rl.findViewById(R.id.i_txt_no_friend_comment);
			rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			rllp.setMargins((int) (SCR_WIDTH * 0.034), (int) (SCR_WIDTH * 0.03),
					(int) (SCR_WIDTH * 0.034), 0);
			tv.setLayoutParams(rllp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (SCR_WIDTH * FONT_RATE * 1.0) );

			btn = (Button) rl.findViewById(R.id.i_btn_search_friend);
			rllp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			// The search button at 640 px is 283 x 92 px.
			rllp.width = (int) (SCR_WIDTH * 0.443);
			rllp.height = (int) (SCR_WIDTH * 0.144);
			btn.setLayoutParams(rllp);
			fl.addView(rl);

			// The search listener is attached only in the current-week branch, and it also
			// respects now_loading.
			btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick( final View v )
				{
					// 로딩 중에는 버튼 터치를 막음
					if( now_loading )
					{
						return;
					}
					searchFriend();
				}
			});
		}


		toggleLoadingFilter(false);

	}

	/**
	 * Widens the count badge for numbers with more than two digits. The base width is 52 scaled
	 * pixels, and each extra digit adds 14 scaled pixels. At 640 px, rate is 1.0, and 1234 has 4
	 * digits, giving 52 + 14 * 2 = 80 px. At 720 px, rate is 1.125, so (int) 58.5 + (int) 15.75 *
	 * 2 = 58 + 30 = 88 px.
	 */
	private void chgDonaCntLay( TextView tv, int cnt )
	{
		double rate = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		int maxcnt = 2;
		// 자리수가 2자리를 넘으면 넘는 자리수만큼 넓이를 늘림
		int cnt_size = String.valueOf(cnt).length();

		if( cnt_size > maxcnt )
		{
			fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
			fllp.width = (int) (52 * rate) + (int) (14 * rate) * (cnt_size - maxcnt);
			tv.setLayoutParams(fllp);
		}
	}

	private void changeBgToLastWeek()
	{
		// Loads the last-week header image from the local ranking image folder straight into the
		// header view, bypassing the cache.
		ImageView iv = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
		iconImageManager
				.findFromLocalWithoutCache(this, PC_ItemFolderPolicy.getImagePathRanking("bgi_ranking_header_last_kr"),
						iv);
	}

	@Override
	public void onBackPressed()
	{
		// The back key is ignored while loading; otherwise it behaves like the close button.
		if( now_loading )
			return;

		if( last_week_ranking )
		{
			setCheckedLastWeekRanking();
		}
		onClose(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// 복귀할 경우 데이터가 없으면 다시 내려받는다
		if( friendRanking == null || friendRanking.friendList == null || friendRanking.leftinfo == null )
		{
			fetchRanking();
		}


	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);

	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only for the receive screen's result with RESULT_OK. The returned LeftinfoItem
		// overwrites the giving and received counts, a received count of 0 clears the stored
		// recvDonaFlag badge, and the ranking is then fetched again.
		if( requestCode == DonaPresetResult )
		{
			if( resultCode == RESULT_OK )
			{
				Bundle bundle = data.getExtras();
				if( bundle != null )
				{
					FriendRankingM.LeftinfoItem leftinfoItem = (FriendRankingM.LeftinfoItem) bundle.getSerializable(DonaInfo);

					// 이거 꼭 필요함
					if( friendRanking != null && friendRanking.leftinfo != null )
					{
						friendRanking.leftinfo.givingdonacnt = leftinfoItem.givingdonacnt;
						friendRanking.leftinfo.recvdonacnt = leftinfoItem.recvdonacnt;
						showRankingStatus();
					}

					if( leftinfoItem.recvdonacnt == 0 )
					{
						BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
						if( badge.recvDonaFlag )
						{
							badge.recvDonaFlag = false;
							BadgeUtil.getInstance().saveBadgeInfo(badge);
						}
					}

				}

				// 랭킹을 다시 불러옴
				fetchRanking();

			}

		}
	}

	private void setButtons()
	{
		// Must run after setContentView so that these views exist.
		fl = (FrameLayout) findViewById(R.id.i_lay_close_btn);
		fl.setOnClickListener(onCloseClickListener);

		btn = (Button) findViewById(R.id.i_btn_receive_dona);
		btn.setOnClickListener(onReceiveDonaClickListener);
	}

	@Override
	protected void handlePopupButtons( View v, int requestCode, Object attatchedObject )
	{
		// The positive button of the present dialog sends to selecting_friendposition, and both
		// branches behave the same. The list-error request code closes the screen, and any other
		// code is ignored.
		if( requestCode == AbstractCommonDialog.DID_RANKING_DONA_PRESENT )
		{
			if( v.getId() == R.id.i_btn_positive )
			{
				// 도나츠 전송 보냄
				if( last_week_ranking )
				{
					// 지난주 랭킹을 보고 있어도 도나를 보낼 수 있음
					sendDona();
				}
				else
				{
					sendDona();
				}
			}
		}
		else if( requestCode == AbstractCommonDialog.DID_NOTIFICATION_RANKING_LIST_ERROR )
		{
			onClose(null);
		}
	}

	void searchFriend()
	{
		// Opens the common list screen on the friends list with the search flag set.
		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
		intent.putExtra("ba_search_friend", true);
		startActivity(intent);
	}

	void inviteFriend()
	{
		// Starts the invite screen; no result is expected.
		Intent intent = new Intent(this, FriendInviteActivity.class);
		startActivity(intent);

	}


	void onReceiveDona()
	{
		// Passes the current leftinfo to the receive screen; its result returns to
		// onActivityResult under DonaPresetResult.
		if( friendRanking != null && friendRanking.leftinfo != null )
		{
			Intent in_from = new Intent(this, ReceiveFriendDonaActivity.class);
			in_from.putExtra(DonaInfo, friendRanking.leftinfo);
			((FriendRankingActivity) this).startActivityForResult(in_from, DonaPresetResult);
		}
	}

	void fitLayout()
	{
		// All sizes below are fractions of the screen width. At 640 px the header is 243 px, the
		// content strip 223 px and the footer 60 px, and the close button is 72 x 78 px.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth;

		// 이미지 높이 설정
		iv = (ImageView) findViewById(R.id.i_img_ranking_bg_header);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.height = (int) (SCR_WIDTH * 0.381);
		iv.setLayoutParams(rllp);

		iv = (ImageView) findViewById(R.id.i_img_ranking_bg_content);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.height = (int) (SCR_WIDTH * 0.3488);
		iv.setLayoutParams(rllp);

		iv = (ImageView) findViewById(R.id.i_img_ranking_bg_footer);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.height = (int) (SCR_WIDTH * 0.094);
		iv.setLayoutParams(rllp);

		// 닫기 버튼 설정
		fl = (FrameLayout) findViewById(R.id.i_lay_close_btn);
		fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 0.1125);
		fllp.height = (int) (SCR_WIDTH * 0.1219);
		fllp.rightMargin = (int) (SCR_WIDTH * 0.0125);
		fllp.topMargin = (int) (SCR_WIDTH * 0.0047);
		fl.setLayoutParams(fllp);

		tv = (TextView) findViewById(R.id.i_txt_limit_time);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 0.3125);
		fllp.height = (int) (SCR_WIDTH * 0.0625);
		fllp.rightMargin = (int) (SCR_WIDTH * 0.094);
		fllp.topMargin = (int) (SCR_WIDTH * 0.0520);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FONT_RATE) );

		ll = (LinearLayout) findViewById(R.id.i_lay_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (SCR_WIDTH * 0.047), (int) (SCR_WIDTH * 0.26),
				(int) (SCR_WIDTH * 0.047), (int) (SCR_WIDTH * 0.035));
		ll.setLayoutParams(fllp);

		// 현재 랭킹 상황
		fl = (FrameLayout) findViewById(R.id.i_lay_status);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 0.127);
		fl.setLayoutParams(lllp);

		tv = (TextView) findViewById(R.id.i_txt_sendable_dona_text);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.setMargins((int) (SCR_WIDTH * 0.03), 0, 0, 0);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (SCR_WIDTH * FONT_RATE * 1.2 ) );

		tv = (TextView) findViewById(R.id.i_txt_sendable_dona);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.setMargins((int) (SCR_WIDTH * 0.01), 0, 0, 0);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (SCR_WIDTH * FONT_RATE * 1.3 ) );

		btn = (Button) findViewById(R.id.i_btn_receive_dona);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.rightMargin = (int) (SCR_WIDTH * 0.0313);
		fllp.width = (int) (SCR_WIDTH * 0.275);
		fllp.height = (int) (SCR_WIDTH * 0.106);
		btn.setLayoutParams(fllp);

		// 640px 기준 화면 비율
		double rate = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;

		tv = (TextView) findViewById(R.id.i_txt_receive_dona_num);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();

		fllp.height = (int) (54 * rate);
		fllp.width = (int) (52 * rate);
		fllp.topMargin = (int) (147 * rate);
		fllp.rightMargin = (int) (36 * rate);

		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * rate) );

		int padding = (int) (4 * rate);

		// The bottom padding matches the sides, while the top padding is 0.
		tv.setPadding(padding, 0, padding, padding);

		TextView loadingComment = (TextView) findViewById(R.id.i_txt_loading_comment);
		// Loading text is 1.5 times the base font: at 640 px, 640 * 0.039 * 1.5 = 37.44, which
		// gives 37 px.
		loadingComment.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (SCR_WIDTH * FONT_RATE * 1.5 ) );
	}

	/**
	 * 로딩 필터 UI를 보여주거나 숨기면서 로딩 중 버튼 입력을 막는 메서드이다.
	 * 
	 * @param isLoading 로딩 UI 제어 여부
	 */
	void toggleLoadingFilter( boolean isLoading )
	{
		// Passes a null message, which the two-argument overload turns into an empty string.
		toggleLoadingFilter(isLoading, null);
	}

	/**
	 * 로딩 필터 UI를 보여주거나 숨기면서 로딩 중 버튼 입력을 막는 메서드이다.
	 * 
	 * @param isLoading 로딩 UI 제어 여부
	 * @param message 로딩 메시지
	 */
	void toggleLoadingFilter( boolean isLoading, String message )
	{
		// now_loading is the single gate every click listener and the back key check, so each call
		// with true needs a matching call with false. A null message shows an empty string.
		now_loading = isLoading;
		// now_loading is the single gate checked by every click listener and the back key, so each
		// call with true needs a later call with false.
		showLoading(now_loading, message == null ? "" : message);
	}

}
