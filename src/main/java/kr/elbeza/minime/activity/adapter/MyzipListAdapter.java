/*
 * Fills list rows from a shared MyBbsM.ThreadList, one row per board thread, with every size
 * scaled from a 640-unit design width. A thread flagged ui_loader is a trailing placeholder. When
 * getView reaches it, the row shows its loading layout and a background request starts for the
 * next ten threads, beginning at the stored rowno. The completion callback, run on the UI thread,
 * drops the placeholder, appends the new threads, copies rowcnt and rowno, adds a new placeholder
 * while rowno stays above zero, and refreshes the list. isLoadingNextPage is read and written
 * under the adapter's lock and keeps at most one such request pending.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.MyBbsM;
import kr.elbeza.minime.service.social.MyBbsThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.utility.ViewUtil;

public class MyzipListAdapter extends BaseAdapter {
	private ImageCacheManager cacheManager;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Scratch references reused by changeLayoutFit while it walks one row; they carry nothing from
	 * one call to the next.
	 */
	private ImageView iv;
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	/**
	 * Taken once at construction and multiplied by 1000, so every row's time text is measured from
	 * when the adapter was built, not from when the row is drawn.
	 */
	private long now;
	/**
	 * True from the moment a placeholder row starts a request until its callback runs; guarded by
	 * the adapter's monitor.
	 */
	private boolean isLoadingNextPage;
	/**
	 * Owned by the caller and changed in place by the paging callback, so the caller's object sees
	 * the appended threads.
	 */
	private MyBbsM.ThreadList myBbsThread;
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;
	/**
	 * Screen width divided by 640. For example, a 1080-pixel-wide screen gives 1.6875, so the
	 * 188-unit body image becomes 317 pixels.
	 */
	private double SCR_WIDTH = 0;
	
	public MyzipListAdapter(Activity context, MyBbsM.ThreadList myBbsThread, ImageCacheManager cacheManager, int bbsowner_userid, String bbsowner_coloniannickname){
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;
		this.myBbsThread = myBbsThread;
		this.cacheManager = cacheManager;
		this.bbsowner_userid = bbsowner_userid;
		this.bbsowner_coloniannickname = bbsowner_coloniannickname;
		this.now = PocketColonyDirector.getInstance().getSystemTime()*1000L;
		SCR_WIDTH = ((double)PC_Variables.getDisplayMetrics(MyzipListAdapter.this.context).screenWidth)/640;
		
	}
	
	@Override
	public int getCount() {
		// With no list at all the adapter reports zero rows.
		if(myBbsThread.threadList==null) return 0;
		else return myBbsThread.threadList.size();
	}

	@Override
	public MyBbsM.Thread getItem(int position) {
		if(myBbsThread.threadList==null) return null;
		else return myBbsThread.threadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id; it is not a key of the thread.
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		// Only freshly inflated rows are rescaled; recycled rows keep the layout params already
		// set on them.
		if(view==null) {
			view = inflater.inflate(R.layout.itm_board_second, parent, false);
			changeLayoutFit(view);
		}
		
		final MyBbsM.Thread bbs = getItem(position);
		
		
		// 다음페이지 불러오기
		if(bbs.ui_loader) {
			// The check and the set happen under one lock, so a repeated getView on the
			// placeholder while a request is pending only returns the loading row.
			synchronized (MyzipListAdapter.this) {
				view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				view.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				
				if(isLoadingNextPage) return view;
				else isLoadingNextPage = true;
			}
			view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			view.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
			// The request asks for 10 rows of this owner's board, newest first, starting at the
			// cursor rowno saved from the previous page.
			MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/thread/list");
			thread.addParam("omid", bbsowner_userid);
			thread.addParam("rowcnt", 10);
			thread.addParam("rowno", myBbsThread.rowno);
			thread.addParam("order", "desc");
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel jsonModel) {
					
					// The list is changed on the UI thread, so getView never sees it half updated.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
					synchronized (MyzipListAdapter.this) {
						isLoadingNextPage = false;
					}
					
					// 로딩 아이템 제거
					myBbsThread.threadList.remove(myBbsThread.threadList.size()-1);
					
					if(jsonModel.success) {
						
						MyBbsM.ThreadList list = (MyBbsM.ThreadList)jsonModel.getResultData();
						
						if(list!=null && list.threadList!=null) {
							myBbsThread.threadList.addAll(list.threadList);
						}
						
						if(list!=null) myBbsThread.rowcnt = list.rowcnt;
						if(list!=null) myBbsThread.rowno = list.rowno;
						
						// A positive rowno from the server means more pages remain. For example, a
						// returned rowno of 20 adds a placeholder, and the next request sends
						// rowno 20; zero or less ends paging.
						if(myBbsThread!=null && myBbsThread.threadList!=null && list!=null && list.rowno>0) {
							// 다음 페이지 로딩 셀 추가
							MyBbsM.Thread lastCell = new MyBbsM.Thread();
							lastCell.ui_loader = true;
							myBbsThread.threadList.add(lastCell);
						}
						
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
					else {
						// 페이지 로딩에 실패했을 경우에 대해서는 일단 스킵하도록 함.
						DebugManager.printObject(MyzipListAdapter.class, "next page load error");
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
						}
					});
				}
			});
			// Nothing else is drawn for the placeholder; the row stays in its loading state until
			// the callback refreshes the list.
			thread.start();
			return view;
		}
		
		view.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		
		final ImageView imgBody = (ImageView)view.findViewById(R.id.i_img_body);
		final TextView nickname = (TextView)view.findViewById(R.id.i_nickname);
		final TextView timeText = (TextView) view.findViewById(R.id.i_txt_time);
		final TextView contentText = (TextView) view.findViewById(R.id.i_content);
		final TextView commentText = (TextView) view.findViewById(R.id.i_comment);
		final TextView myCodeText = (TextView) view.findViewById(R.id.i_my_code);
		
		final ImageView styleGradeView = (ImageView) view.findViewById(R.id.i_img_styleGrade);
		
		
		//바디 이미지
		if(bbs.mid==PocketColonyDirector.getInstance().getMyMid()) {
			cacheManager.getMyProfileImage(context, "body", imgBody);
		}
		else {
			cacheManager.getFromUrl(context, ProfileImgUtil.getUrl(bbs.mid, "body"), imgBody);
		}
		
		final ImageView friendView = (ImageView) view.findViewById(R.id.i_img_friend);
		if(bbs.friend) {
			friendView.setVisibility(View.VISIBLE);
		}
		else {
			friendView.setVisibility(View.GONE);
		}
		
		// The frame image is loaded from local icons. An empty frame name falls back to frame_0,
		// otherwise the name gets the @2x.png suffix.
		if(bbs.styleGradeFrameInfo.useFrame) {
			styleGradeView.setVisibility(View.VISIBLE);

			if(TextUtils.isEmpty(bbs.styleGradeFrameInfo.frameImageName) ) {
				cacheManager.findFromLocal(context, "kr/images/common/icons/" + "frame_0@2x.png", styleGradeView, false);
			} else {
				cacheManager.findFromLocal(context, "kr/images/common/icons/" + bbs.styleGradeFrameInfo.frameImageName + "@2x.png", styleGradeView, false);
			}
		} else {
			styleGradeView.setVisibility(View.GONE);
		}
		

		// The code view is shown only for a non-null, non-empty invitation code, so rows without
		// one collapse it.
		if(bbs.invitationcode!= null && bbs.invitationcode.length() >0 ) {
			myCodeText.setVisibility(View.VISIBLE);
			myCodeText.setText(bbs.invitationcode);
		} else{ 
			myCodeText.setVisibility(View.GONE); 
		}
		
		
		nickname.setText( bbs.nickname );
		Resources rc = context.getResources();
		// The icon id is computed as an offset from ico_starsign2_0, which relies on the star sign
		// drawables having consecutive generated ids.
		Drawable drawable = rc.getDrawable(R.drawable.ico_starsign2_0 + bbs.starsignid);
		// setCompoundDrawables uses the drawable's own bounds, so they are set here. For example,
		// a 720-pixel width gives 52 × 1.125 = 58 pixels square.
		int width = (int)(52 * ((double)(PC_Variables.getDisplayMetrics(null).screenWidth/640.0F)));
		drawable.setBounds(0, 0, width, width);
		nickname.setCompoundDrawables(drawable, null, null, null);
		
		timeText.setText(TimeUtil.getDateStr(now, bbs.ct));
		contentText.setText(bbs.btx==null? "" : bbs.btx);
		ViewUtil.applyContentViewEllipsize(contentText, 5);
		commentText.setText(bbs.commentCnt+"");
		
		// The cast requires the hosting activity to be an AbsoluteActivity; any other host throws
		// on the first tap.
		imgBody.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AbsoluteActivity)context).fetchAndOpenProfileDialog(bbs.mid, false);
			}
		});
		
		
		// Opens the comment list for this thread along with the board owner's id and nickname. The
		// host gets the result under MYZIP_COMMERNT_CHANGED.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
				intent.putExtra("INTENTTYPE", true);
				intent.putExtra("MYBBS", bbs);
				intent.putExtra("ba_userid", bbsowner_userid);
				intent.putExtra("ba_nickname", bbsowner_coloniannickname);
				
				context.startActivityForResult(intent, BoardActivity.MYZIP_COMMERNT_CHANGED);
			}
		});
		
		return view;
	}
	
/**
 * Converts every design value to pixels with SCR_WIDTH. Text sizes use unit 0, which is
 * TypedValue.COMPLEX_UNIT_PX, so they are raw pixels. Each cast of the layout params assumes that
 * view's parent type in itm_board_second.
 */
private void changeLayoutFit(View view)
    {
      ll = (LinearLayout)view.findViewById(R.id.i_lay_data);
      lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
      lllp.topMargin = ((int)(SCR_WIDTH * 10.0D));
      ll.setLayoutParams(lllp);

      fl = ((FrameLayout)view.findViewById(R.id.fr_img_body));
      lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
      lllp.width = ((int)(SCR_WIDTH * 188.0D));
      lllp.height = ((int)(SCR_WIDTH * 225.0D));
      lllp.leftMargin = ((int)(SCR_WIDTH * 4.0D));
      fl.setLayoutParams(lllp);

      iv = ((ImageView)view.findViewById(R.id.i_img_body));
      // The body image is a 188-unit square inside the 188×225 frame.
      LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(SCR_WIDTH * 188.0D), (int)(SCR_WIDTH * 188.0D));

      iv = ((ImageView)view.findViewById(R.id.i_img_friend));
      fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
      fllp.width = ((int)(SCR_WIDTH * 30.0D));
      fllp.height = ((int)(SCR_WIDTH * 34.0D));
      // A top margin of 154 plus a height of 34 puts the friend badge's bottom edge at 188, the
      // bottom of the body image.
      fllp.topMargin = ((int)(SCR_WIDTH * 154.0D));
      iv.setLayoutParams(fllp);
      
      iv = ((ImageView)view.findViewById(R.id.i_img_styleGrade));
      fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
      fllp.width = ((int)(SCR_WIDTH * 58.0D));
      fllp.height = ((int)(SCR_WIDTH * 61.0D));
      iv.setLayoutParams(fllp);
      
      tv = ((TextView)view.findViewById(R.id.i_my_code));
      fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
      fllp.width = ((int)(SCR_WIDTH * 138.0D));
      fllp.height = ((int)(SCR_WIDTH * 30.0D));
      tv.setLayoutParams(fllp);
      tv.setTextSize(0, (int)(SCR_WIDTH * 20.0D));

      ll = ((LinearLayout)view.findViewById(R.id.i_lay_content));
      LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(SCR_WIDTH * 17.0D), 0, (int)(SCR_WIDTH * 4.0D), 0);

      tv = ((TextView)view.findViewById(R.id.i_nickname));
      lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lllp.height = ((int)(SCR_WIDTH * 52.0D));
      tv.setLayoutParams(lllp);
      tv.setTextSize(0, (int)(SCR_WIDTH * 28.0D));

      tv = ((TextView)view.findViewById(R.id.i_content));
      lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lllp.setMargins(0, (int)(SCR_WIDTH * 10.0D), (int)(SCR_WIDTH * 5.0D), (int)(SCR_WIDTH * 8.0D));
      tv.setLayoutParams(lllp);
      tv.setTextSize(0, (int)(SCR_WIDTH * 26.0D));

      ll = ((LinearLayout)view.findViewById(R.id.i_lay_bottom));
      lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
      lllp.height = ((int)(SCR_WIDTH * 50.0D));
      lllp.bottomMargin = ((int)(SCR_WIDTH * 10.0D));
      ll.setLayoutParams(lllp);

      iv = ((ImageView)view.findViewById(R.id.i_img_resnum_lead));
      lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
      lllp.width = ((int)(SCR_WIDTH * 40.0D));
      lllp.height = ((int)(SCR_WIDTH * 44.0D));
      iv.setLayoutParams(lllp);

      tv = ((TextView)view.findViewById(R.id.i_comment));
      lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lllp.leftMargin = ((int)(SCR_WIDTH * 12.0D));
      tv.setLayoutParams(lllp);
      tv.setTextSize(0, (int)(SCR_WIDTH * 24.0D));

      tv = ((TextView)view.findViewById(R.id.i_txt_time));
      lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
      lllp.rightMargin = ((int)(SCR_WIDTH * 10.0D));
      tv.setLayoutParams(lllp);
      tv.setTextSize(0, (int)(SCR_WIDTH * 22.0D));

      // Sets the height of the placeholder row's loading area.
      ll = ((LinearLayout)view.findViewById(R.id.i_lay_loading));
      lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
      lllp.height = ((int)(SCR_WIDTH * 100.0D));
      ll.setLayoutParams(lllp);
    }
}
