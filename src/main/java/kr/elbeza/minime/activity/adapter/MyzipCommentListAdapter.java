/*
 * Binds a paged list of board comments to rows of the comment item layout, with a trailing loader
 * row that drives endless scrolling. When getView meets a row flagged ui_loader, it sets
 * isLoadingNextPage under the adapter's lock and asks the handler to fetch from comments.rowno.
 * listPageLoader then works on the UI thread: it clears the flag, replaces the loader row with the
 * fetched comments, and re-appends a loader while the result's rowno is positive. Other rows show
 * an avatar, friend badge, zodiac icon, invitation code, relative time, and either a visit button
 * or a trash button. All sizes are scaled from a 640-pixel-wide design by SCR_WIDTH.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.MyzipCommentHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.MyBbsM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.TimeUtil;

public class MyzipCommentListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Activity context;
	private MyBbsM.Comments comments;
	private ImageCacheManager cacheManager;
	private MyzipCommentHandler handler;
	/**
	 * Reference time for relative timestamps, fixed at construction, so row labels do not advance
	 * while this adapter lives.
	 */
	private long now;
	private boolean editmode;
	/**
	 * Blocks a second page fetch while one is pending; getView sets it and listPageLoader clears
	 * it, both under the adapter's monitor.
	 */
	private boolean isLoadingNextPage;
	
	/**
	 * Ratio of screen width to the 640-pixel design width; e.g. 1080 / 640.0 = 1.6875, so a
	 * 15-unit margin becomes (int)25.3 = 25 px.
	 */
	private double SCR_WIDTH = 0;
	/**
	 * Scratch references reused by changeLayoutFit; getView declares its own local btn and iv,
	 * which shadow these fields.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private ImageView iv;
	private Button btn;
	
	public MyzipCommentListAdapter(Activity context, MyBbsM.Comments comments, ImageCacheManager cacheManager, MyzipCommentHandler handler){
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		this.context = context;
		this.comments = comments;
		this.cacheManager = cacheManager;
		this.handler = handler;
		this.isLoadingNextPage = false;
		// Director time is multiplied by 1000 before TimeUtil.getDateStr compares it with each
		// comment's ct.
		this.now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;
	}
	/**
	 * Returns 0 when no data is set, so the list never calls getView, which would otherwise
	 * dereference a null item.
	 */
	public int getCount() {
		if(comments == null || comments.commentList == null){
			return 0;
		}
		else {
			return comments.commentList.size();
		}
	}
	
	public MyBbsM.Comment getItem(int position) {
		if(comments == null || comments.commentList == null){
			return null;
		}
		else {
			return comments.commentList.get(position);
		}
	}

	/**
	 * Swaps the backing data without calling notifyDataSetChanged, so new rows appear only after a
	 * separate notify.
	 */
	public void setData(MyBbsM.Comments comments){
		this.comments = comments;
	}
	
	/**
	 * The id is the position, so ids shift when delCommentItem removes an earlier row.
	 */
	public long getItemId(int position) {  

		return position;  
	}
	
	/**
	 * Only toggles the flag; rows pick up the change the next time getView binds them.
	 */
	public void setEditmode(boolean editmode){
		this.editmode = editmode;
	}
	
	public boolean isEditmode(){
		return editmode;
	}
	
	/**
	 * Removes by index, so location must be valid in the current list; refleshResNum lets the
	 * handler update its count after the row is gone.
	 */
	public void delCommentItem(int location){
		
		comments.commentList.remove(location);
		notifyDataSetChanged();
		handler.refleshResNum();
		
	}
	
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener(){

		public void onCompleteAction(final JsonResultModel result) 
		{
			// The list is mutated and notifyDataSetChanged is called on the UI thread, whatever
			// thread delivers the result.
			context.runOnUiThread(new Runnable(){

				public void run() {
					synchronized (MyzipCommentListAdapter.this) {
						
						// Cleared before the empty-list checks, so an early return still lets the
						// next loader row start a fetch.
						isLoadingNextPage = false;
						
					}
					if(comments == null || comments.commentList == null){
						return;
					}
					else if(comments.commentList.size() < 1){
						return;
					}
					
					boolean checkmymessage = false;
					// The last row is dropped whether the fetch succeeded or not; a new loader is
					// appended only on success with rowno > 0, so a failed or final page leaves no
					// loader and paging stops.
					comments.commentList.remove(comments.commentList.size()-1);
					
					if(result.success)
					{
						final MyBbsM.Comments resultlast = (MyBbsM.Comments) result.getResultData();
						
						if((resultlast != null) && (resultlast.commentList != null))
						{
							comments.commentList.addAll(resultlast.commentList);
							
							if((comments.commentList != null) && (comments.commentList.size() > 0)){
								
								// Scans the whole merged list, not just the new page, so the edit
								// button is enabled if any loaded comment is mine.
								for(MyBbsM.Comment msg : comments.commentList){
									
									if(msg.mid == PocketColonyDirector.getInstance().getMyMid()){
										
										checkmymessage = true;
										break;
									}
								}
							}
							
							handler.setEditButtonFromAdapter(checkmymessage);
							
							// A positive rowno keeps paging going; e.g. rowno 40 appends a loader
							// and the next loadNextPage passes 40, while rowno 0 appends none.
							if((comments != null) && (comments.commentList != null) && (resultlast.rowno > 0)){//add loading view ui
								
								MyBbsM.Comment loadingItem = new MyBbsM.Comment();
								loadingItem.ui_loader = true;
								comments.commentList.add(loadingItem);
							}
						}
						
						// rowno is updated even when the page carried no commentList, so the
						// cursor always matches the latest successful result.
						if (resultlast != null) {
							comments.rowno = resultlast.rowno;
						}
					}
					
					notifyDataSetChanged();
					handler.refleshResNum();
				}
			});
		}
	};
	
	/**
	 * Uses comments.rowno as the paging cursor; getView guards its own call with
	 * isLoadingNextPage, but a direct call bypasses that guard.
	 */
	public void loadNextPage(){
		
		handler.fetchCommentList(comments.rowno,listPageLoader,false);
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) { 
	
		View v = convertView;

		final int pos = position;

		// changeLayoutFit runs only on fresh inflation; recycled views keep the sizes already
		// applied to them.
		if (v == null) {
			v = inflater.inflate(R.layout.itm_comment, parent, false);
			changeLayoutFit(v);
		}

		final MyBbsM.Comment comment = getItem(position);

		// A loader row shows the spinner layout and starts at most one fetch; checking and setting
		// the flag share the lock with listPageLoader's reset.
		if (comment.ui_loader) {

			synchronized (MyzipCommentListAdapter.this) {

				v.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				v.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				// Rebinding the loader row while a fetch is pending returns here, so scrolling
				// does not queue duplicate fetches.
				if (isLoadingNextPage)
					return v;

			isLoadingNextPage = true;

		}

		loadNextPage();

		return v;
		}

		v.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		v.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

		TextView myCode= (TextView) v.findViewById(R.id.i_my_code);
		TextView nn = (TextView)v.findViewById(R.id.i_nickname);

		TextView ctx = (TextView)v.findViewById(R.id.i_content);

		Button btn = (Button)v.findViewById(R.id.i_btn_colonian);
		Button trash = (Button)v.findViewById(R.id.b_trash);
		ImageView iv = (ImageView) v.findViewById(R.id.btn_coment_report);

		TextView t = (TextView)v.findViewById(R.id.i_txt_time);
		ImageView img = (ImageView)v.findViewById(R.id.i_img_body);

		int mymid = PocketColonyDirector.getInstance().getMyMid();
		String mode = "body_thumb";

		// My own comments use the cached own-profile image and hide the report button; others'
		// avatars load by mid with the report button shown.
		if (comment.mid == mymid) {

			cacheManager.getMyProfileImage(context, mode, img);
			v.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);
		} else {

			String url = ProfileImgUtil.getUrl(comment.mid, mode);
			cacheManager.getFromUrl(context, url, img);
			v.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
		}

		img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				((AbsoluteActivity) context).fetchAndOpenProfileDialog(comment.mid, false);
			}
		});

		ImageView fimg = (ImageView)v.findViewById(R.id.i_img_friend);

		if (comment.friend) {

			fimg.setVisibility(View.VISIBLE);
		}else {

			fimg.setVisibility(View.GONE);
		}

		nn.setText(comment.nickname);

		// The icon resource is zodiac_aries offset by starsignid, so sign ids index consecutive
		// drawable ids; on a 720-pixel screen the icon is (int)(52 * 1.125) = 58 px square.
		Drawable d = context.getResources().getDrawable(R.drawable.zodiac_aries+ (comment.starsignid));
		int SCREEN_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth;
		int ICON_SIZE = (int)(52.0*(SCREEN_WIDTH / 640.0f));
		d.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
		nn.setCompoundDrawables(d,null,null,null);

		// A null or empty invitation code hides the label instead of leaving blank text.
		if (comment.invitationcode != null && comment.invitationcode.length() > 0) {

			myCode.setText(comment.invitationcode);
			myCode.setVisibility(View.VISIBLE);
		} else {

			myCode.setVisibility(View.GONE);
		}

		t.setText(TimeUtil.getDateStr(now, comment.ct));
		ctx.setText(comment.ctx);

		// The trash button replaces the visit button only in edit mode, and only on one's own
		// board or for one's own comment; every other case shows the visit button.
		if (handler.isMyBbs() || comment.mid == PocketColonyDirector.getInstance().getMyMid()) {

			if (editmode) {

				btn.setVisibility(View.GONE);
				trash.setVisibility(View.VISIBLE);
			}else{

				btn.setVisibility(View.VISIBLE);
				trash.setVisibility(View.GONE);
			}
		}else{

			btn.setVisibility(View.VISIBLE);
			trash.setVisibility(View.GONE);
		}

		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				((CommonListActivity)context).loadToMoveToPlanet(comment.mid, comment.nickname);
			}
		});

		trash.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SoundEffectManager.getInstance().playSoundEffects(0);
				// The bundle carries pos, the row's position when it was bound, together with the
				// remove-comment request code.
				Bundle dialogBundle = NotificationDialog.makeBundle(
						context.getString(R.string.l_want_to_delete_article),
						context.getString(R.string.m_want_to_delete_article),
						2,
						AbstractCommonDialog.POP_REQ_REMOVE_COMMENT,
						Integer.valueOf(pos)
				);
				// showDialog is skipped once the activity is finishing.
				if (!context.isFinishing()) {
					context.showDialog(AbstractCommonDialog.DID_NOTIFICATION,dialogBundle);
				}
			}
		});


		iv.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {

				SoundEffectManager.getInstance().playSoundEffects(0);
				// Same flow as delete, but with the report request code and an empty title.
				Bundle dialogBundle = NotificationDialog.makeBundle(
						"",
						context.getString(R.string.l_bbs_report),
						2,
						AbstractCommonDialog.POP_REQ_REPORT_COMMENT,
						Integer.valueOf(pos)
				);

				if (!context.isFinishing()) {
					context.showDialog(AbstractCommonDialog.DID_NOTIFICATION, dialogBundle);
				}
			}
		});
		return v;
	}
	
/**
 * Scales the comment item layout to the screen width.
 */
	private void changeLayoutFit(View v) {
		
		// Each size below is a design-pixel value times SCR_WIDTH, truncated to int; each params
		// cast must match the view's parent type in the item layout, or it throws
		// ClassCastException.
		ll = (LinearLayout)v.findViewById(R.id.i_lay_data);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.topMargin = (int)(15 * SCR_WIDTH);
		ll.setLayoutParams(lllp);
		
		fl = (FrameLayout)v.findViewById(R.id.fr_img_body);
		// fr_img_body is a FrameLayout placed inside a LinearLayout, so its params are
		// LinearLayout ones.
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams(); 
		lllp.width =  (int)(138*SCR_WIDTH);
		lllp.height = (int)(200*SCR_WIDTH);
		lllp.leftMargin = (int)(4*SCR_WIDTH);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView)v.findViewById(R.id.i_img_body);
		// The avatar is square at 114 design px; e.g. (int)(114 * 1.5) = 171 px on a 960-wide
		// screen.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(114*SCR_WIDTH) , (int)(114*SCR_WIDTH)); 
				
		iv = (ImageView)v.findViewById(R.id.i_img_friend); 
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(30*SCR_WIDTH);
		fllp.height = (int)(34*SCR_WIDTH);
		fllp.topMargin = (int)(80*SCR_WIDTH);
		iv.setLayoutParams(fllp);
		
		tv = (TextView)v.findViewById(R.id.i_my_code); 
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * SCR_WIDTH));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_my_code), -100000, (int)(120 * SCR_WIDTH), (int)(138 * SCR_WIDTH), (int)(30 * SCR_WIDTH));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.btn_coment_report), (int)(5 * SCR_WIDTH), (int)(156 * SCR_WIDTH), (int)(44 * SCR_WIDTH), (int)(44 * SCR_WIDTH));
		ll = (LinearLayout)v.findViewById(R.id.i_lay_content); 
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(17*SCR_WIDTH), 0, (int)(4*SCR_WIDTH), 0);
		tv = (TextView)v.findViewById(R.id.i_nickname); 
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(30*SCR_WIDTH));
		tv = (TextView)v.findViewById(R.id.i_content); 
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.setMargins(0, (int)(10*SCR_WIDTH), (int)(5*SCR_WIDTH), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*SCR_WIDTH));
		ll = (LinearLayout)v.findViewById(R.id.i_lay_bottom); 
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.topMargin = (int)(10*SCR_WIDTH);
		lllp.bottomMargin = (int)(10*SCR_WIDTH);
		lllp.height = (int)(80*SCR_WIDTH);
		ll.setLayoutParams(lllp);
		tv = (TextView)v.findViewById(R.id.i_txt_time); 
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.rightMargin = (int)(10*SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22*SCR_WIDTH));
		btn = (Button)v.findViewById(R.id.i_btn_colonian); 
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(70*SCR_WIDTH);
		lllp.height = (int)(78*SCR_WIDTH);
		lllp.rightMargin = (int)(10*SCR_WIDTH);
		btn.setLayoutParams(lllp);
		
		btn = (Button)v.findViewById(R.id.b_trash); 
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(64*SCR_WIDTH);
		lllp.height = (int)(64*SCR_WIDTH);
		lllp.rightMargin = (int)(10*SCR_WIDTH);
		btn.setLayoutParams(lllp);
		btn.setPadding((int)(3*SCR_WIDTH), (int)(7*SCR_WIDTH), (int)(3*SCR_WIDTH), (int)(7*SCR_WIDTH));
		
		// Sizes for the loading part, the only part left visible on ui_loader rows.
		ll = (LinearLayout)v.findViewById(R.id.i_lay_loading);
		lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(150 * SCR_WIDTH);
		lllp.setMargins((int)(2 * SCR_WIDTH), 0, (int)(2 * SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);  
		
		ProgressBar pb = (ProgressBar)v.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams)pb.getLayoutParams();
		lllp.width = (int)(30 * SCR_WIDTH);
		lllp.height = (int)(30 * SCR_WIDTH);
		lllp.leftMargin = (int)(24 * SCR_WIDTH);
		pb.setLayoutParams(lllp);
		
		tv = (TextView)v.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(200 * SCR_WIDTH);
		lllp.height = (int)(80 * SCR_WIDTH);
		lllp.leftMargin = (int)(24 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SCR_WIDTH));
	}
	
}
