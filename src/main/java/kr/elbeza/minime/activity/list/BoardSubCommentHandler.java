/*
 * Runs the screen for one bulletin-board thread and its comments. getHeader, getBody and getFooter
 * build the frame, and initList fills a list header with the thread author's data and then loads
 * comments. Comments come either from a ThreadDetail passed in the bundle or from a BbsThread
 * request. They are kept in the shared comments field, and the BoardSubCommentListAdapter built
 * from that field is rebuilt after each full fetch. Button and popup handlers start BbsThread
 * tasks to delete the thread, delete or report a comment, report the thread, or fetch report
 * reasons. Each task's listener hides the loader and touches views inside runOnUiThread. initList
 * must run first, because almost every method reads bbs, adapter or the views it sets.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.adapter.BoardSubCommentListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.BoardSubCommentWriteActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.TimeUtil;

public class BoardSubCommentHandler extends AbstractBaseListUIHandler
{
	/**
	 * Page size sent as rowcnt by fetchCommentList.
	 */
	public static final int	ROWCNT					= 10;
	public static final String	OBJECT_NAME				= "BBS";
	public static final String	OBJECT_COMMENT_LIST			= "BBS";
	public static final String	INTENT_TYPE_BOARD		= "INTENTTYPE";
	public static final String	BBS_TITLE				= "BBSTITLE";
	/**
	 * Request code for the comment-writing activity, matched again in onActivityResult.
	 */
	public static final int	COMMENT_WRITE_COMPLETE		= 1;
	public static final int	REQ_COMMENT_DELETE		= 100;

	/**
	 * These view and layout-param fields are reused as scratch references by the layout methods,
	 * so each one only holds the last view that was sized.
	 */
	private Button btn;
	private FrameLayout fl;
	private LinearLayout ll;
	private ImageView iv;
	private TextView tv;
	private TextView tvresnum;
	private TextView tvheader;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	/**
	 * bcolonian and btrash come from the list header and are swapped by handleButtons while edit
	 * mode is on.
	 */
	private Button bcolonian;
	private Button btrash;
	/**
	 * Taken from the footer in getFooter and looked up again in initList; setEditButton shows it
	 * only when the user may edit something.
	 */
	private Button bedit;
	private ListView	lv;
	/**
	 * Disabled while the adapter is in edit mode and re-enabled when edit mode ends.
	 */
	private Button commentButton;
	private BoardSubCommentListAdapter adapter;
	private ImageCacheManager	cacheManager;
	/**
	 * Starts as an empty object and is replaced by each successful fetch; compileCommentList may
	 * append a loader row to its list.
	 */
	private BbsM.Comments		comments=new BbsM.Comments();
	private String cat_name;
	/**
	 * The thread shown on this screen. Its mid, caid, tno and commentCnt feed the requests, the
	 * ownership checks and the count label.
	 */
	private BbsM.Thread bbs;
	private BbsM.ThreadDetail threadDetail;
	/**
	 * True when the bundle carries a Thread and comments must be fetched; false when it carries a
	 * ThreadDetail that already holds a comment page.
	 */
	private boolean intentType;
	
	/**
	 * Index into comments.commentList of the comment being deleted or reported, read again by the
	 * request callbacks.
	 */
	private int delPosition;

	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;	
	/**
	 * report_txt and report_id hold the last report choice received by broadcast, and reportBbs
	 * sends them once the user confirms.
	 */
	private String report_txt;
	private int report_id;
	private  BroadcastReceiver	onReportData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Falls back to -1 when the broadcast has no report_key extra.
				int id_key = intent.getIntExtra("report_key", -1);
				String txt = intent.getStringExtra("report_text");
				DebugManager.printLog("BBS_TEST", " txt = " + txt + "    id = " + id_key);
				report_txt = txt;
				report_id = id_key;
				
				// The confirmation dialog text does not use these values; the stored fields are
				// what reportBbs later sends.
				showReportConfirmPop(id_key,txt);
			}
		}
	};

	//===========================================================================================================
	//
	//  Header
	//
	//===========================================================================================================
	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getHeader() {
    	 // Every size here is a design value multiplied by mFactorSW and truncated. For example,
    	 // with mFactorSW 1.5 the title area height is (int)(122.0*1.5) = 183 px.
    	 LinearLayout header = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_kejiban_comment, null);
    	fl = (FrameLayout)header.findViewById(R.id.i_lay_title);
    	lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
    	lllp.height = (int)(122.0*mFactorSW);
    	fl.setLayoutParams(lllp);
	   
    	final BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.title_kejiban);
		if(drawable!=null){
			iv = (ImageView)header.findViewById(R.id.kejiban_header_title);
			iv.setImageDrawable(drawable);
			
			// The title image is sized from its own bitmap dimensions times the factor, so it
			// keeps its aspect ratio.
			Bitmap bmp = drawable.getBitmap();
			int bmp_h = bmp.getHeight();
			int bmp_w = bmp.getWidth();

			// -100000 leaves the margin unchanged
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int)(10.0*mFactorSW), -100000, -100000, (int)(bmp_w*mFactorSW), (int)(bmp_h*mFactorSW));
		}
	    	
    	// Back button; its id is handled in handleButtons by calling onBackPressed.
    	btn = (Button)header.findViewById(R.id.i_btn_backe);
    	fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
    	fllp.width = (int)(70.0*mFactorSW);
    	fllp.height = (int)(74.0*mFactorSW);
    	fllp.leftMargin = (int)(18.0*mFactorSW);
    	fllp.topMargin = (int)(10.0*mFactorSW);
    	btn.setLayoutParams(fllp);
    	
    	btn = (Button)header.findViewById(R.id.i_btn_close_all);
    	fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
    	fllp.width = (int)(72.0*mFactorSW);
    	fllp.height = (int)(78.0*mFactorSW);
    	fllp.leftMargin = (int)(552.0*mFactorSW);
    	fllp.topMargin = (int)(10.0*mFactorSW);
    	btn.setLayoutParams(fllp);
    	
    	// Side margins of 13 design units keep the popup background inset from the screen edges.
    	ll = (LinearLayout)header.findViewById(R.id.bg_popuplist);
    	fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
    	fllp.height = (int)(112.0*mFactorSW);
    	fllp.setMargins((int)(13.0*mFactorSW),0,(int)(13.0*mFactorSW), 0);
    	ll.setLayoutParams(fllp);
    	
    	iv = (ImageView)header.findViewById(R.id.bg_list2_top);
    	lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
    	lllp.width = (int)(614.0*mFactorSW);
    	lllp.height = (int)(24.0*mFactorSW);
    	iv.setLayoutParams(lllp);
    	iv = (ImageView)header.findViewById(R.id.bg_list2_mid);
    	lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
    	lllp.width = (int)(614.0*mFactorSW);
    	iv.setLayoutParams(lllp);
    	
    	tv = (TextView)header.findViewById(R.id.kejibanname);
    	fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
    	fllp.width = (int)(560.0*mFactorSW);
    	fllp.height = (int)(68.0*mFactorSW);
    	fllp.leftMargin = (int)(40.0*mFactorSW);
    	fllp.topMargin = (int)(25.0*mFactorSW);
    	tv.setLayoutParams(fllp);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34.0*mFactorSW));
    	
    	return header;
	}

	@Override
	public View getBody(View v) {
    	 // The list passed in as v is placed inside the inflated frame with 26-unit side margins.
    	 // When v is null, the frame is returned without a list.
    	 FrameLayout frame = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.comm_list_center_comment, null);
    	ll = (LinearLayout)frame.findViewById(R.id.bg_comment);
    	fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
    	fllp.setMargins((int)(13.0*mFactorSW),0,(int)(13.0*mFactorSW), 0);
    	ll.setLayoutParams(fllp);
		
		iv = (ImageView)frame.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614.0*mFactorSW);
    	iv.setLayoutParams(lllp);
		
    	if(v != null){
			lv = (ListView)v;
	    	// A transparent ColorDrawable as selector stops rows from showing a pressed highlight.
	    	lv.setSelector(new ColorDrawable(0));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_comments_list));
			// Divider height scales too; for example, mFactorSW 2.0 gives 8 px.
			lv.setDividerHeight((int)(4*mFactorSW));
    	
			listFllp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,Gravity.TOP|Gravity.LEFT);
			listFllp.setMargins(((int)(26.0*mFactorSW)),(int)(0.0*mFactorSW),((int)(26.0*mFactorSW)),((int)(0.0*mFactorSW)));
			frame.addView(v, listFllp);
    	}
		return frame;
	}
	
	@Override
	public View getFooter() {
    	// Besides sizing the footer, this stores commentButton and bedit, which handleButtons and
    	// setEditButton later enable, disable or hide.
    	View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_comment, null);
    	ll = (LinearLayout)view.findViewById(R.id.bg_comment_bottom);
    	fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
    	fllp.height = (int)(171.0*mFactorSW);
    	ll.setLayoutParams(fllp);

		iv = (ImageView)view.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614.0*mFactorSW);
		lllp.height = (int)(24.0*mFactorSW);
		lllp.leftMargin = (int)(13.0*mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)view.findViewById(R.id.bg_list3_bttm2);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(614.0*mFactorSW);
		lllp.height = (int)(46.0*mFactorSW);
		lllp.leftMargin = (int)(13.0*mFactorSW);
		lllp.bottomMargin = (int)(10.0*mFactorSW);
		iv.setLayoutParams(lllp);
		
    	fl = (FrameLayout)view.findViewById(R.id.i_lay_btn);
    	fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
    	fllp.height = (int)(171.0*mFactorSW);
    	fl.setLayoutParams(fllp);
    	
    	commentButton = (Button)view.findViewById(R.id.i_btn_write_comment);
    	fllp = (FrameLayout.LayoutParams)commentButton.getLayoutParams();
    	fllp.width = (int)(286.0*mFactorSW);
    	fllp.height = (int)(94.0*mFactorSW);
    	fllp.leftMargin = (int)(177.0*mFactorSW);
    	fllp.topMargin = (int)(16.0*mFactorSW);
    	commentButton.setLayoutParams(fllp);
    	
    	bedit = (Button)view.findViewById(R.id.b_edit);
    	fllp = (FrameLayout.LayoutParams)bedit.getLayoutParams();
    	fllp.width = (int)(124.0*mFactorSW);
    	fllp.height = (int)(94.0*mFactorSW);
    	fllp.rightMargin = (int)(38.0*mFactorSW);
    	fllp.topMargin = (int)(16.0*mFactorSW);
    	bedit.setLayoutParams(fllp);
    	

		return view;
	}
	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	//===========================================================================================================
	//
	//  Common ui handler
	//
	//===========================================================================================================

	@Override
	public void initList(ListView v, Bundle param){
		// Slide-in transition for entering the screen; onBackPressed plays the reverse pair.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		// Registers the report receiver here as well; onResume unregisters it before registering
		// again, so only one registration stays active.
		IntentFilter intentFilter = new IntentFilter("board_report_data");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReportData , intentFilter);

		cacheManager = ImageCacheManager.getInstance();

		setBackgroundColor(0xffa8efff);

	    // The bundle must hold a Boolean under INTENT_TYPE_BOARD. Unboxing a missing value throws
	    // NullPointerException.
	    intentType = (Boolean)param.get(INTENT_TYPE_BOARD);
		if(intentType){
		    cat_name = param.getString(BBS_TITLE);
		    bbs=(BbsM.Thread)param.getSerializable(OBJECT_NAME);
		}else{	    	
			threadDetail=(BbsM.ThreadDetail)param.getSerializable(OBJECT_NAME);
			if(threadDetail!=null){
				cat_name=threadDetail.catName;
				bbs=threadDetail.thread;
				// After the next line, comments.commentList is the same list object as
				// threadDetail.commentList, so the loader row added by compileCommentList also
				// shows up in threadDetail.
				comments.commentList=new ArrayList<BbsM.Comment>();
				comments.commentList=threadDetail.commentList;
				comments.rowno=threadDetail.rowno;
				comments.rowcnt=threadDetail.rowcnt;
				comments.order=threadDetail.order;
				
				compileCommentList();
			}
		}
		// The title text view is looked up in the activity content, not in a local inflated view,
		// so the header from getHeader must already be on screen.
		tvheader = (TextView) findViewById(R.id.kejibanname);
		tvheader.setText(cat_name);
    	
    	View header = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_comment_list_header, null);
		// Sizes the list header's children; the returned view is the same header object.
		View layout = fitListHeaderdLayout(header);

		
		ImageView imageView = (ImageView)header.findViewById(R.id.i_img_body);
		
		// 自分の画像
		int myMid = PocketColonyDirector.getInstance().getMyMid();
		// For the user's own thread, the body image comes from the own-profile cache and the
		// report button is hidden; otherwise the image is loaded by URL and the button is shown.
		if (bbs.mid == myMid) {
			cacheManager.getMyProfileImage(getBaseContext(), "body", imageView);
			header.findViewById(R.id.btn_coment_report).setVisibility(View.GONE);
		} else {
			final String url = ProfileImgUtil.getUrl(bbs.mid, "body");
			cacheManager.getFromUrl(getBaseContext(), url, imageView);
			header.findViewById(R.id.btn_coment_report).setVisibility(View.VISIBLE);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((AbsoluteActivity) getActivity()).fetchAndOpenProfileDialog(bbs.mid, false);
			}
		});
		
		ImageView friend = (ImageView)header.findViewById(R.id.i_img_friend);

	    if(bbs.friend){
				friend.setVisibility(View.VISIBLE);
	    }else{
	    	friend.setVisibility(View.GONE);    
	    }
	    
	    //マイコードの追加
	    TextView my_code = (TextView)header.findViewById(R.id.i_my_code);
	    // The invitation code is shown only when it is non-null and non-empty; otherwise its view
	    // is removed from the layout.
	    if(bbs.invitationcode != null && bbs.invitationcode.length() >0){
	    	my_code.setText(bbs.invitationcode);
	    }else{
	    	my_code.setVisibility(View.GONE);    
	    }
	    
		// 外枠
		ImageView grade = (ImageView) header.findViewById(R.id.i_img_styleGrade);
		// When a frame is used but has no image name, frame_0 is loaded instead.
		if (bbs.styleGradeFrameInfo.useFrame) {
			grade.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(bbs.styleGradeFrameInfo.frameImageName)) {
				cacheManager.findFromLocal(getBaseContext(), "kr/images/common/icons/" + "frame_0@2x.png", grade,
						false);
			} else {
				cacheManager.findFromLocal(getBaseContext(),
						"kr/images/common/icons/" + bbs.styleGradeFrameInfo.frameImageName + "@2x.png",
						grade, false);
			}
		} else {
			grade.setVisibility(View.GONE);
		}

    	// Starting button state: colonian visible, trash hidden, edit hidden until setEditButton
    	// decides after comments are available.
    	bcolonian=(Button)header.findViewById(R.id.i_btn_colonian);
    	bcolonian.setVisibility(View.VISIBLE);
	    btrash=(Button)header.findViewById(R.id.b_trash);
    	btrash.setVisibility(View.GONE);
    	bedit = (Button)findViewById(R.id.b_edit);
    	bedit.setVisibility(View.GONE);
	    tvresnum=(TextView)header.findViewById(R.id.i_comment);
		refleshResNum();
		TextView tvnickname=(TextView)header.findViewById(R.id.i_nickname);
		tvnickname.setText(bbs.nickname);
		// The star icon is picked by adding starsignid to the star_00 resource id, which needs the
		// star drawables to have consecutive ids. For example, starsignid 3 gives star_00's id
		// plus 3.
		Drawable leftDrawable = getResources().getDrawable(R.drawable.star_00 + bbs.starsignid);
		// The screen width over a 640 design width sets the icon size. For example, 1080 px gives
		// 1.6875, and (int)(1.6875*52) = 87 px square.
		double c_dpi= PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		int iconSize = (int)(c_dpi * 52.0);
		leftDrawable.setBounds(0, 0, iconSize, iconSize);
		tvnickname.setCompoundDrawables(leftDrawable, null, null, null);

		TextView tvcontent=(TextView)header.findViewById(R.id.i_content);
		tvcontent.setText(bbs.btx);
		TextView tvtime=(TextView)header.findViewById(R.id.i_txt_time);
	    tvtime.setText(TimeUtil.getDateStr(System.currentTimeMillis(), bbs.ct));
		
	    Button colonian;
	    colonian = (Button)header.findViewById(R.id.i_btn_colonian);
		registerButtonListener(colonian);
		// The header is added before any adapter is set on the list, an order that older ListView
		// versions require for header views.
		v.addHeaderView(layout);
		v.setHeaderDividersEnabled(false);
		
		// A Thread bundle fetches the first page with a visible loader; a ThreadDetail bundle
		// builds the adapter at once from the comments copied above.
		if(intentType){
			fetchCommentList(0, null, true); //ここでコメントをロードしている
		}else{
			adapter = new BoardSubCommentListAdapter(getActivity(), this.comments, cacheManager, this);
		    setNewListData(adapter);
		    refleshResNum();
		    setEditButton();
		}
	}

	/**
	 * With a listener, the caller handles the whole result, and nothing here hides the loader or
	 * rebuilds the adapter. With null, the default listener replaces comments and rebuilds the
	 * list. showLoad controls both the loading screen and whether errors are shown.
	 */
	public void fetchCommentList(long nextRowNo, PocketColonyCompleteListener listener, final boolean showLoad) {
		
		BbsThread task = new BbsThread("/rpc/social/bbs/comment/list");
		task.addParam("catid", bbs.caid);
		task.addParam("tno", bbs.tno);
		task.addParam("rowcnt", ROWCNT);
		task.addParam("rowno", nextRowNo);
		// Ascending order with rowno as the starting row; for example, rowno 0 and rowcnt 10 asks
		// for the first ten comments.
		task.addParam("order", "asc");
		if (listener != null) {
			task.setCompleteListener(listener);
		} else {
			task.setCompleteListener(new PocketColonyCompleteListener() {
				
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// The loading indicator is hidden even when showLoad was false.
					showLoading(false, "");
					
					// Common data in the result is processed before success is checked, so it runs
					// for failed replies too.
					PocketColonyDirector.getInstance().processCommonData(result);
					if (result.success) {
						// comments is replaced and padded on the callback thread; only the adapter
						// rebuild and view updates are posted to the UI thread.
						comments = (BbsM.Comments)result.getResultData();
						compileCommentList();

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								adapter = new BoardSubCommentListAdapter(getActivity(), comments, cacheManager, BoardSubCommentHandler.this);
								setNewListData(adapter);
								setEditButton();
								refleshResNum();
							}
						});
					} else {
						// Errors from background fetches (showLoad false) are dropped without a
						// dialog.
						if (showLoad) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				}
			});
		}
		task.start();
		// The loading state is set after the task starts.
		if (showLoad) {
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}

	// Appends a loader item when more comments can be fetched
	private void compileCommentList() {
		// A null result becomes an empty comment list, so the adapter and setEditButton get a
		// usable list.
		if(this.comments==null){
			this.comments=new BbsM.Comments();
			this.comments.commentList=new ArrayList<BbsM.Comment>();
		}
		// Example: a page of 10 comments with rowno 10 ends up as 11 items, the last flagged
		// ui_loader; with rowno 0 the list stays at 10.
		if(this.comments.commentList!=null && this.comments.rowno>0){
			BbsM.Comment loading=new BbsM.Comment();
			loading.ui_loader=true;
			this.comments.commentList.add(loading);
		}
	}
	
	private boolean bgmPopped;
	@Override
	public void finalize() {
		// The activity calls this when the screen is destroyed, and the garbage collector calls it
		// again at some later time, so only the first call pops the music.
		if(!bgmPopped){
			bgmPopped = true;
			SoundEffectManager.getInstance().popBgm();
		}
	}

	@Override
	public boolean handleButtons(View v) {
		// Every branch returns true, including ids that match none of the branches.
		if(v.getId() == R.id.i_btn_colonian){
			((CommonListActivity)getActivity()).loadToMoveToPlanet(bbs.mid, bbs.nickname);
		}else if(v.getId() == R.id.i_btn_backe){
			onBackPressed();
		}else if(v.getId() == R.id.i_btn_write_comment){
		    Intent CommentIntent = new Intent(getActivity(), BoardSubCommentWriteActivity.class);
		    CommentIntent.putExtra("catid",bbs.caid);
		    CommentIntent.putExtra("tno",bbs.tno);
		    // The result comes back to onActivityResult with COMMENT_WRITE_COMPLETE.
		    startActivityForResult(CommentIntent, COMMENT_WRITE_COMPLETE);
		    
		} else if (v.getId() == R.id.b_edit) {
            // Toggles edit mode and swaps the button between its done and edit images. The write
            // button is disabled while editing so no comment can be written during edit mode.
            adapter.setEditmode(!adapter.isEditmode());
            if(adapter.isEditmode()){
            	((Button)v).setBackgroundResource(R.drawable.btn_comment_done_x);
            	commentButton.setEnabled(false);
			}else{
				((Button)v).setBackgroundResource(R.drawable.btn_comment_edit_x);
				commentButton.setEnabled(true);
				
			}
            
		    // Redraws the rows so they show or hide their edit controls.
		    runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}
			);
            
            // The thread trash button replaces colonian only while editing, and only on the user's
            // own thread.
            if(adapter.isEditmode() && bbs.mid == PocketColonyDirector.getInstance().getMyMid()){
            	bcolonian.setVisibility(View.GONE);
            	btrash.setVisibility(View.VISIBLE);
            }else{
            	bcolonian.setVisibility(View.VISIBLE);
            	btrash.setVisibility(View.GONE);

            }
        } else if (v.getId() == R.id.b_trash) {
        	// Dialog id 37689 is matched in handlePopupButtons, where its positive button calls
        	// deleteBbsMine.
        	showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.m_want_to_delete_article), 2, 37689));
        }
		else if(v.getId() == R.id.btn_coment_report){
			  // Report reasons are fetched from the server before any report popup is shown.
			  requestReportListView();
		}
		return true;
	}
	
	//ここで報告の内容を取得、表示
	private void requestReportListView() {
		// On success, the reason list is shown in REPORT_LIST_POP_VIEW; on failure, the error
		// message is shown instead.
		BbsThread task = new BbsThread("/rpc/social/notify/reason");
		task.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The loader is hidden before the result is checked, so both outcomes clear it.
				showLoading(false, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							BbsM.Reason list = (BbsM.Reason) result.getResultData();
							showCheckPopup(list.reason);
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		});
		task.start();
		showLoading(true, "");
	}

	private void showCheckPopup(ArrayList<BbsM.reasonItem> list) {
		  showDialog(AbstractCommonDialog.REPORT_LIST_POP_VIEW, NotificationDialog.makeBundle("data",list));
	}

	/**
	 * Dialog id 37775 is matched in handlePopupButtons, where its positive button calls reportBbs.
	 */
	private void showReportConfirmPop(int reportKey, String reportTxt) {
		  showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.l_bbs_report), 2, 37775));
	}
		
	@Override
	public boolean handlePopupButtons(View v, int dialogId, Object idata) { 

		// Any button of this dialog closes the screen. The method still returns false for it,
		// because none of the checks below match this id.
		if (dialogId == AbstractCommonDialog.DID_BOARD_DELETED_THREAD ) {
			onBackPressed();
		}
		// Each branch returns true only for the positive button; other buttons of these dialogs
		// fall through to false.
		if (dialogId == 37689) {
			if (v.getId() == R.id.i_btn_positive) {
				deleteBbsMine();
				return true;
			}
		}else if(dialogId == AbstractCommonDialog.POP_REQ_REMOVE_COMMENT){
			if (v.getId() == R.id.i_btn_positive) {
				// For comment dialogs, idata carries the row position as an Integer, which is
				// passed on as the index into comments.commentList.
				Integer pos	= (Integer)idata;
				DebugManager.printLog("debug02", "delPos from popup : "+pos);

				_deleteUserComment(pos);
				return true;
			}
		}else if (dialogId == 37775){
			if (v.getId() == R.id.i_btn_positive) {
				reportBbs();
				return true;
			}	
		}else if(dialogId == AbstractCommonDialog.POP_REQ_REPORT_COMMENT){
				if (v.getId() == R.id.i_btn_positive) {
					Integer pos	= (Integer)idata;
					DebugManager.printLog("debug02", "delPos from popup : "+pos);

					_reprotUserComment(pos);
					return true;
				}
		}

		return false;
	}

	/**
	 * Editing is allowed when the user owns the thread or wrote any of the currently loaded
	 * comments. adapter must already exist, since this method reads its edit mode.
	 */
	public void setEditButton() {

		boolean canedit = false;
		if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
			canedit = true;
		}
		
		  DebugManager.printLog("debug03","88888-- canedit  = "+canedit+" ---------");
		  DebugManager.printLog("debug03","88888-- bbs.mid  = "+bbs.mid+" ---------");
		  DebugManager.printLog("debug03","88888-- getMyMid = "+PocketColonyDirector.getInstance().getMyMid()+" ---------");

		// The scan is skipped when thread ownership already allows editing and stops at the first
		// matching comment.
		if (!canedit && this.comments != null && this.comments.commentList != null
				&& this.comments.commentList.size() > 0) {
			for (Iterator<BbsM.Comment> itr = this.comments.commentList.iterator(); itr.hasNext();) {
				if (((BbsM.Comment) itr.next()).mid == PocketColonyDirector.getInstance().getMyMid()) {
					canedit = true;
					break;
				}
			}
		}
		
		if(canedit){
			bedit.setVisibility(View.VISIBLE);
		}
		else{
			bedit.setVisibility(View.GONE);
			// When editing is no longer allowed, active edit mode is turned off, the button is
			// reset to its off image and the write button is enabled again.
			if(adapter.isEditmode()){
            	adapter.setEditmode(false);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
            	commentButton.setEnabled(true);
            }
		}
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}
			);
	}

	
	/**
	 * Same rules as setEditButton, except that comment ownership comes from the argument instead
	 * of a scan of the list.
	 */
	public void setEditButtonForPaging(boolean isExisMyCode ) {
		  DebugManager.printLog("-------- setEditButtonForPaging hasOwnComment = "+isExisMyCode+" ---------");
		boolean canedit = false;
		if (bbs.mid == PocketColonyDirector.getInstance().getMyMid()) {
			canedit = true;
		} else if (isExisMyCode ) {
			
					canedit = true;
		}
		
		  DebugManager.printLog("-------- canedit = "+canedit+" ---------");
		
		if(canedit){
			bedit.setVisibility(View.VISIBLE);
		}
		else{
			bedit.setVisibility(View.GONE);
			if(adapter.isEditmode()){
            	adapter.setEditmode(false);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
            	commentButton.setEnabled(true);
            }
		}
		runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}
			);
	}
	
	
	@Override
	public boolean onBackPressed() {
		// Closes the screen and plays the slide-out transition; returning true marks the back
		// action as handled.
		finish();
    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	    return true;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A profile-exit result from any child screen is passed on to this screen's caller, and
		// this screen closes too.
		if(resultCode ==AbsoluteActivity.PROFILE_EXIT_RESULTCODE){
			setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
			finish();
			return true;
		}
	    if (requestCode == COMMENT_WRITE_COMPLETE) {
	        if (resultCode ==Activity.RESULT_OK) {//comment submited
	        	// The count is raised locally so the label updates at once, and page 0 is then
	        	// fetched again to show the new comment.
	        	bbs.commentCnt++;
				refleshResNum();
				fetchCommentList(0, null, true);
				setResult(Activity.RESULT_OK);
				
				Intent intent = new Intent();  
				intent.putExtra("CHANGED_COMMENT", bbs);  
				// This call replaces the plain RESULT_OK above with one that also carries the
				// updated thread under CHANGED_COMMENT.
				setResult(Activity.RESULT_OK, intent); 
				return true;
	        }
	        
	    }
	    return false;
	}
	
	/**
	 * tvresnum is set in initList, so this can only run after it.
	 */
	public void refleshResNum(){
		tvresnum.setText(""+bbs.commentCnt);
	}

	/**
	 * Sizes the list header from design values. It also assigns bcolonian and btrash, which
	 * initList then looks up again from the same header.
	 */
	private View fitListHeaderdLayout(View v) {

		ll = (LinearLayout) v.findViewById(R.id.i_lay_data);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int) (3.0 * mFactorSW);
		ll.setLayoutParams(lllp);

		fl = (FrameLayout) v.findViewById(R.id.fr_img_body);

		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (188.0 * mFactorSW);
		lllp.height = (int) (225.0 * mFactorSW);
		lllp.leftMargin = (int) (4.0 * mFactorSW);

		fl.setLayoutParams(lllp);

		iv = (ImageView) v.findViewById(R.id.i_img_body);
		// The body image is a 188-unit square inside a 188 by 225 frame, which leaves room below
		// it.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (188.0 * mFactorSW), (int) (188.0 * mFactorSW));

		iv = (ImageView) v.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (30.0 * mFactorSW);
		fllp.height = (int) (34.0 * mFactorSW);
		fllp.topMargin = (int) (154.0 * mFactorSW);
		iv.setLayoutParams(fllp);

		tv = (TextView) v.findViewById(R.id.i_my_code);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (138.0 * mFactorSW);
		fllp.height = (int) (30.0 * mFactorSW);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * mFactorSW));

		iv = (ImageView) v.findViewById(R.id.i_img_styleGrade);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (58.0 * mFactorSW);
		fllp.height = (int) (61.0 * mFactorSW);
		iv.setLayoutParams(fllp);

		ll = (LinearLayout) v.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int) (17.0 * mFactorSW), 0, (int) (4.0 * mFactorSW), 0);

		tv = (TextView) v.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30.0 * mFactorSW));

		tv = (TextView) v.findViewById(R.id.i_content);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, (int) (10.0 * mFactorSW), (int) (5.0 * mFactorSW), 0);
		tv.setLayoutParams(lllp);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));

		ll = (LinearLayout) v.findViewById(R.id.i_lay_bottom);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int) (5.0 * mFactorSW);
		lllp.height = (int) (80.0 * mFactorSW);
		ll.setLayoutParams(lllp);

		iv = (ImageView) v.findViewById(R.id.i_img_resnum_lead);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (40.0 * mFactorSW);
		lllp.height = (int) (44.0 * mFactorSW);
		iv.setLayoutParams(lllp);

		tv = (TextView) v.findViewById(R.id.i_comment);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.leftMargin = (int) (12.0 * mFactorSW);
		tv.setLayoutParams(lllp);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));

		tv = (TextView) v.findViewById(R.id.i_txt_time);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int) (10.0 * mFactorSW);
		tv.setLayoutParams(lllp);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0 * mFactorSW));

		bcolonian = (Button) v.findViewById(R.id.i_btn_colonian);
		lllp = (LinearLayout.LayoutParams) bcolonian.getLayoutParams();
		lllp.width = (int) (70.0 * mFactorSW);
		lllp.height = (int) (78.0 * mFactorSW);
		lllp.rightMargin = (int) (10.0 * mFactorSW);
		bcolonian.setLayoutParams(lllp);

		btrash = (Button) v.findViewById(R.id.b_trash);
		lllp = (LinearLayout.LayoutParams) btrash.getLayoutParams();
		lllp.width = (int) (64.0 * mFactorSW);
		lllp.height = (int) (64.0 * mFactorSW);
		lllp.rightMargin = (int) (10.0 * mFactorSW);
		btrash.setLayoutParams(lllp);

		fl = (FrameLayout) v.findViewById(R.id.bg_coment_bottom_view);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (588.0 * mFactorSW);
		lllp.height = (int) (87.0 * mFactorSW);
		fl.setLayoutParams(lllp);

		// The report button sits 15 by 8 units into the bottom frame, at 44 units square.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.btn_coment_report), (int) (15.0 * mFactorSW), (int) (8.0 * mFactorSW), (int) (44.0 * mFactorSW), (int) (44.0 * mFactorSW));
		
		iv = (ImageView) v.findViewById(R.id.bg_coment_hukidasi);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (588.0 * mFactorSW);
		fllp.height = (int) (77.0 * mFactorSW);
		iv.setLayoutParams(fllp);

		return v;

	}
	//自分自身のBBSを削除する
	private void deleteBbsMine(){

		// On success, a sub_list_refresh broadcast goes out to any receiver registered for that
		// action, RESULT_OK is set and the screen closes. On failure, the error dialog is shown.
		BbsThread task = new BbsThread("/rpc/social/bbs/thread/delete");

		task.addParam("catid", bbs.caid);
		task.addParam("tno", bbs.tno);

		task.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				showLoading(false, null);
				PocketColonyDirector.getInstance().processCommonData(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
			                Intent intent = new Intent("sub_list_refresh");
			                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			                setResult(Activity.RESULT_OK);
							onBackPressed();	
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		});
		task.start();
		showLoading(true, "");
	}

	//このスレッドを通報する
	private void reportBbs(){
		// Sends the report stored from the last broadcast. An empty cno marks the whole thread
		// rather than one comment. On success the screen closes.
		BbsThread task = new BbsThread("/rpc/social/notify");
		task.addParam("notifyReason", report_id);
		task.addParam("etcComment", report_txt);
		task.addParam("tno", bbs.tno);
		task.addParam("cno", "");
		task.addParam("order", "B");
		
		task.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				showLoading(false, null);
				PocketColonyDirector.getInstance().processCommonData(result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							setResult(Activity.RESULT_OK);
							onBackPressed();	
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		});
		task.start();
		showLoading(true, "");

	}
	
	/**
	 * The comment is looked up by position in comments.commentList, the same object the adapter
	 * was built with, so the position matches the visible row. Its caid is taken from the comment
	 * item, and tno from the thread.
	 */
	private void _deleteUserComment(final int delPos){
		 delPosition=delPos;
		
		final BbsM.Comment item = comments.commentList.get(delPosition);
		
		BbsThread task = new BbsThread("/rpc/social/bbs/comment/delete");
		task.addParam("catid", item.caid);
		task.addParam("cno", item.cno);
		task.addParam("tno", bbs.tno);
	
		task.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				showLoading(false, "");
			 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							// On success the row leaves the adapter and the local count drops by
							// one, without a refetch.
							adapter.delCommentItem(delPosition );
							bbs.commentCnt--;//コメント数が減る
							refleshResNum();

						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		});
		task.start();
		showLoading(true, "");

	}

	/**
	 * Reports one comment; no notifyReason or etcComment is sent, only cno, tno and order.
	 */
	private void _reprotUserComment(final int delPos){
		

		 delPosition=delPos;
		
		final BbsM.Comment item = comments.commentList.get(delPosition);
		BbsThread task = new BbsThread("/rpc/social/notify");
		task.addParam("cno", item.cno);
		task.addParam("tno", bbs.tno);
		task.addParam("order", "B");
		  DebugManager.printLog("debug02","delPosition of func : "+delPosition);
		  DebugManager.printLog("debug02","CATID : "+item.caid);
		  DebugManager.printLog("debug02","CNO : "+item.cno);

		
		task.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				showLoading(false, "");
			 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							// A successful report removes the row and lowers the count the same
							// way a delete does.
							adapter.delCommentItem(delPosition );
							bbs.commentCnt--;//コメント数が減る
							refleshResNum();

						}else{

							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		});
		task.start();
		showLoading(true, "");
	

	}
	
	
	/**
	 * If writing to the clipboard throws, the method returns without any message; the confirmation
	 * dialog appears only after a successful copy.
	 */
	public void copyMyCode(String txt){
		try {
			ClipboardUtil.setText(getActivity(), txt);
		} catch (Exception e) {
			return;
		}
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3)));
		
	}

	  @Override
	    public void onPause() {
	        super.onPause();
	    	// Pairs with the registration in initList and onResume.
	    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReportData);
	  }

	  @Override
	    public void onResume() {
	        super.onResume();
	    	// Unregistering first keeps a single registration when initList already registered.
	    	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onReportData);
	    	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onReportData, new IntentFilter("board_report_data"));
	  }
	
	/**
	 * No UI actions are handled on this screen.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID type, Object... args) {
	}
	
	/**
	 * Row taps do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		return;
	}


}
