/*
 * A list adapter that shows the sub-comments of a board post as rows, each sized for the screen by
 * scaling layout values designed for a 640-pixel-wide screen. getView fills each row from a shared
 * comment list. When it binds the placeholder row at the end, it asks the handler for the next
 * page. The listPageLoader callback then replaces that placeholder with the new comments and adds
 * a new one while more remain. Delete and report taps open a notification dialog whose bundle
 * carries the row position. The isLoadingNextPage flag allows only one page request at a time.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.BoardSubCommentHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.TimeUtil;

public class BoardSubCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity context;
	private ImageCacheManager cacheManager;
	private BbsM.Comments comments;
	private BoardSubCommentHandler handler;
	private boolean isLoadingNextPage;
	/**
	 * Captured once, in milliseconds, when the adapter is built; every row's relative time is
	 * measured against this moment, not the time of binding.
	 */
	private long now;
	private boolean editmode;
	
	/**
	 * Scratch references reused only inside changeLayoutFit; they hold whatever view was last
	 * sized and mean nothing outside that call.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private ImageView iv;
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private Button btn;
	// 해당 해상도에서의 1 픽셀 크기를 담기 위한 전역변수
	private double SCR_WIDTH = 0f;
	
	public BoardSubCommentListAdapter(Activity context, BbsM.Comments comments, ImageCacheManager cacheManager, BoardSubCommentHandler handler){
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.comments = comments;
		this.cacheManager = cacheManager;
		this.handler = handler;
		this.isLoadingNextPage = false;
		this.now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		// Pixels per design unit; for example, a 1080-pixel-wide screen gives 1080 / 640.0 =
		// 1.6875, so a 15-unit margin becomes (int) 25.3 = 25 px.
		SCR_WIDTH = (PC_Variables.getDisplayMetrics(this.context).screenWidth/640.0);
	}

	@Override
	public int getCount() {
		return (comments !=null && comments.commentList != null)? comments.commentList.size():0;
	}

	@Override
	public BbsM.Comment getItem(int position) {
		// Returns null for a position past the end of the list, as well as when no list is set.
		return (comments !=null && comments.commentList != null && comments.commentList.size()>position)? comments.commentList.get(position):null;
	}

	/**
	 * Becomes true once any loaded page holds a comment by the current user; nothing shown resets
	 * it, so checkEditable tells the handler at most once.
	 */
	private boolean canedit = false;
	
	@Override
	public long getItemId(int position) {
		// The row position serves as its id while the list has entries; an empty or missing list
		// gives 0.
		return (comments !=null && comments.commentList != null && comments.commentList.size()!=0)? position:0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// Only freshly inflated rows are scaled; recycled rows keep the sizes they were given on
		// first inflation.
		if(convertView == null){
			v = inflater.inflate(R.layout.itm_comment, parent, false);
			// 레이아웃 배율 적용
			changeLayoutFit(v);
		}else{
			v = convertView;
		}

		BbsM.Comment comment = getItem(position);

		// A row with ui_loader set is the placeholder at the end of the list; binding it shows the
		// spinner and starts the next page fetch.
		if(comment.ui_loader){
			// Check and set happen under one lock, so a loader row bound again while a fetch is
			// running only shows the spinner; listPageLoader clears the flag.
			synchronized (this) {
				v.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				v.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if(isLoadingNextPage) return v;
				isLoadingNextPage = true;
			}
			loadNextPage();
		}else{
			v.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			v.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			TextView nickname = (TextView)v.findViewById(R.id.i_nickname);
			TextView time = (TextView)v.findViewById(R.id.i_txt_time);
			TextView cont = (TextView)v.findViewById(R.id.i_content);
			Button click = (Button)v.findViewById(R.id.i_btn_colonian);
			Button del = (Button)v.findViewById(R.id.b_trash);
			ImageView report = (ImageView)v.findViewById(R.id.btn_coment_report);
			TextView invitationcode = (TextView)v.findViewById(R.id.i_my_code);

			//set user image
			ImageView userimg = (ImageView)v.findViewById(R.id.i_img_body);
			// The current user's own picture comes from the cache manager's own-profile call;
			// other users' pictures are loaded from a URL built from their mid.
			if(comment.mid==PocketColonyDirector.getInstance().getMyMid()){
				cacheManager.getMyProfileImage(context, "body_thumb", userimg);
			}else{
				cacheManager.getFromUrl(context, ProfileImgUtil.getUrl(comment.mid, "body_thumb"), userimg);
			}
			userimg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((AbsoluteActivity) context).fetchAndOpenProfileDialog(comment.mid, false);
				}
			});
			ImageView friend = (ImageView)v.findViewById(R.id.i_img_friend);

			if(comment.friend){
				friend.setVisibility(View.VISIBLE);
			}else{
				friend.setVisibility(View.GONE);
			}

			//set nickname
			nickname.setText(comment.nickname);
			// star-sign icons are consecutive drawables starting at this id
			Drawable profileSign = context.getResources().getDrawable(comment.starsignid + R.drawable.ico_const_small_00);
			// Star-sign icon is 52 design units square, e.g. 52 × 1.6875 = 87.75, truncated to 87
			// px on a 1080-wide screen.
			double drawImgSize = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
			drawImgSize = 52 * drawImgSize;
			profileSign.setBounds(0, 0, (int) drawImgSize, (int) drawImgSize);
			nickname.setCompoundDrawables(profileSign, null, null, null);
			//set invitation code
			if(comment.invitationcode != null && comment.invitationcode.length()>0){
				invitationcode.setVisibility(View.VISIBLE);
				invitationcode.setText(comment.invitationcode);
			}else{
				invitationcode.setVisibility(View.GONE);
			}
			// Formats the comment time relative to the adapter's creation time, not the current
			// clock.
			time.setText(TimeUtil.getDateStr(now, comment.ct));
			cont.setText(comment.ctx);
			//edit button process
			if(comment.mid==PocketColonyDirector.getInstance().getMyMid() && editmode){
				click.setVisibility(View.GONE);
				del.setVisibility(View.VISIBLE);
			}else{
				click.setVisibility(View.VISIBLE);
				del.setVisibility(View.GONE);
			}
			//set click listener
			if(comment.mid==PocketColonyDirector.getInstance().getMyMid()){
				nickname.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(0);
						// The row position travels in the bundle with the remove request, so the
						// dialog's outcome can identify which comment to delete.
						Bundle args = NotificationDialog.makeBundle(context.getString(R.string.l_want_to_delete_article), 
								context.getString(R.string.m_want_to_delete_article),
								2, 
								AbstractCommonDialog.POP_REQ_REMOVE_COMMENT, 
								position);
						// The dialog is shown only while the activity is not finishing.
						if(!context.isFinishing())
							context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
					}
				});
				v.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);
			} else {
				// Recycled rows may still carry the delete listener from one of the user's own
				// comments, so it is cleared here.
				nickname.setOnClickListener(null);
				v.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
			}
			
			click.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonListActivity)context).loadToMoveToPlanet(comment.mid, comment.nickname);
				}
			});
			del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					Bundle args = NotificationDialog.makeBundle(context.getString(R.string.l_want_to_delete_article), 
							context.getString(R.string.m_want_to_delete_article),
							2, 
							AbstractCommonDialog.POP_REQ_REMOVE_COMMENT, 
							position);
					if(!context.isFinishing())
					context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
				}
			});
			
			report.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					// The report confirmation has an empty title and uses the report text as its
					// message.
					Bundle args = NotificationDialog.makeBundle("", 
							context.getString(R.string.l_bbs_report),
							2, 
							AbstractCommonDialog.POP_REQ_REPORT_COMMENT, 
							position);
					if(!context.isFinishing())
					context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
				}
			});
		}


		return v;
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the rows to
	 * update.
	 */
	public void setData(BbsM.Comments newComments){
		this.comments = newComments;
	}

	/**
	 * Takes effect at the next bind; this method does not refresh the list itself.
	 */
	public void setEditmode(boolean editmode){
		this.editmode = editmode;
	}
	
	public boolean isEditmode(){
		return editmode;
	}
	
	/**
	 * The position must be a valid index in the current list; after removal the list is redrawn
	 * and the handler updates its reply count.
	 */
	public void delCommentItem(int position){
		comments.commentList.remove(position);
		notifyDataSetChanged();
		handler.refleshResNum();
	}
	
	public void loadNextPage(){
		// The current rowno is passed as the paging cursor to the handler's fetch, and
		// listPageLoader receives the result.
		handler.fetchCommentList(comments.rowno, listPageLoader, false);
	}
	
	/**
	 * For example, with 20 comments, a loader row and rowno 20, a page of 20 comments with rowno
	 * 40 leaves 40 comments plus a new loader row. A reply with rowno 0 adds the comments but no
	 * loader, so paging ends.
	 */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {
		
		@Override
		public void onCompleteAction(JsonResultModel result) {
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The flag is cleared on the UI thread before the list changes. That way the
					// loader row added below can start the following page fetch when it is bound.
					synchronized (BoardSubCommentListAdapter.this) {
						isLoadingNextPage = false;
					}
					if((comments != null && comments.commentList != null && comments.commentList.size()>=1)){
						// Drops the last entry, which is the loader row that triggered this fetch;
						// on a failed or empty result it is still removed, so no further page is
						// requested.
						comments.commentList.remove(comments.commentList.size()-1);
						if(result.success){
							BbsM.Comments pagingRes = (BbsM.Comments) result.getResultData();
							if(pagingRes != null) comments.rowno = pagingRes.rowno;
							if(pagingRes != null && pagingRes.commentList != null && pagingRes.commentList.size()>0){
								comments.commentList.addAll(pagingRes.commentList);
								// Only the newly arrived page is scanned for the user's own
								// comments.
								checkEditable(pagingRes.commentList);
								// A positive rowno means more pages remain, so a new placeholder
								// row is appended to trigger the next fetch when it is bound.
								if(comments != null && comments.commentList != null && comments.rowno > 0){
									BbsM.Comment comment = new BbsM.Comment();
									comment.ui_loader = true;
									comments.commentList.add(comment);
								}
							}
						}
						notifyDataSetChanged();
						handler.refleshResNum();
					}
				}
			});

		}
	};
	
	// 레이아웃을 해상도에 맞게 조절
	private void changeLayoutFit(final View view){
		// 컨테이너
		ll = (LinearLayout) view.findViewById(R.id.i_lay_data);
		// Every size below is a design value multiplied by SCR_WIDTH and truncated to whole
		// pixels; each cast assumes the parent layout type in the row layout.
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH * 15f);
		ll.setLayoutParams(lllp);
		
		// 키치캐릭터 
		fl = (FrameLayout) view.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 138f);
		lllp.height = (int)(SCR_WIDTH * 200f);
		lllp.leftMargin = (int)(SCR_WIDTH * 4f);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView) view.findViewById(R.id.i_img_body);
		// The profile picture is a 114-unit square inside its 138 × 200 frame.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(SCR_WIDTH * 114f), (int)(SCR_WIDTH * 114f));
		
		// 키치친구인증이미지
		iv = (ImageView) view.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH * 30f);
		fllp.height = (int)(SCR_WIDTH * 34f);
		fllp.topMargin = (int)(SCR_WIDTH * 80f);
		iv.setLayoutParams(fllp);
		
		// 내코드
		tv = (TextView) view.findViewById(R.id.i_my_code);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 20f));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_my_code),
				-100000, (int)(SCR_WIDTH * 120f), (int)(SCR_WIDTH * 138f), (int)(SCR_WIDTH * 30f));

		// 신고 버튼
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.btn_coment_report),
				(int)(SCR_WIDTH * 5f), (int)(SCR_WIDTH * 156f), (int)(SCR_WIDTH * 44f), (int)(SCR_WIDTH * 44f));
		
		// 여러 개의 텍스트가 담긴 wrapper
		ll = (LinearLayout) view.findViewById(R.id.i_lay_content);
		// Left 17, right 4 design units around the text column; top and bottom are left at 0.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(SCR_WIDTH * 17f), 0, (int)(SCR_WIDTH * 4f), 0);
		
		// 닉네임
		tv = (TextView) view.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 30f));
		
		// 댓글 내용
		tv = (TextView) view.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, (int)(SCR_WIDTH * 10f), (int)(SCR_WIDTH * 5f), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 24f));

		// Bottom bar holds the time and the planet and trash buttons, at a fixed 80-unit height.
		ll = (LinearLayout) view.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH * 10f);
		lllp.bottomMargin = (int)(SCR_WIDTH * 10f);
		lllp.height = (int)(SCR_WIDTH * 80f);
		ll.setLayoutParams(lllp);
		
		// 시간
		tv = (TextView) view.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int)(SCR_WIDTH * 10f);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 22f));

		btn = (Button) view.findViewById(R.id.i_btn_colonian);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 70f);
		lllp.height = (int)(SCR_WIDTH * 78f);
		lllp.rightMargin = (int)(SCR_WIDTH * 10f);
		btn.setLayoutParams(lllp);

		btn = (Button) view.findViewById(R.id.b_trash);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 64f);
		lllp.height = (int)(SCR_WIDTH * 64f);
		lllp.rightMargin = (int)(SCR_WIDTH * 10f);
		btn.setLayoutParams(lllp);
		btn.setPadding((int)(SCR_WIDTH * 3f), (int)(SCR_WIDTH * 7f), (int)(SCR_WIDTH * 3f), (int)(SCR_WIDTH * 7f));



		// The loading layout is the part shown for placeholder rows, 150 units tall with a spinner
		// and text.
		ll = (LinearLayout) view.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH * 150f);
		lllp.setMargins((int)(SCR_WIDTH * 2f), 0, (int)(SCR_WIDTH * 2f), 0);
		ll.setLayoutParams(lllp);

		ProgressBar pb;
		pb = (ProgressBar) view.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams) pb.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 30f);
		lllp.height = (int)(SCR_WIDTH * 30f);
		lllp.leftMargin = (int)(SCR_WIDTH * 24f);
		pb.setLayoutParams(lllp);

		tv = (TextView) view.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH * 200f);
		lllp.height = (int)(SCR_WIDTH * 80f);
		lllp.leftMargin = (int)(SCR_WIDTH * 24f);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH * 28f));
	}
	
	/**
	 * Returns at once after the first match; otherwise any comment whose mid equals the current
	 * user's mid sets canedit and enables the edit button through the handler.
	 */
	private void checkEditable(List<BbsM.Comment> commentList){
		if(canedit){
			return;
		}
		if(commentList !=null && commentList.size()>0){			
			for(BbsM.Comment comment : commentList){
				if(comment.mid == PocketColonyDirector.getInstance().getMyMid()){
					canedit = true;
					handler.setEditButtonForPaging(true);
					break;
				}
			}
		}
	}
}
