/*
 * Drives a screen that shows one thread of a personal board with its comments below it. The screen
 * framework calls getHeader, getBody and getFooter to build and scale the fixed views, then
 * initList. initList reads the thread from the bundle, either alone or with a first page of
 * comments, fills a list header with the thread and attaches MyzipCommentListAdapter. Later
 * comment pages come from fetchCommentList on a MyBbsThread, whose callback rebuilds the adapter
 * through runOnUiThread. The fields bbs, comments, adapter, ismypost and bbsowner_userid are
 * shared by the button, popup and activity-result handlers, which show or hide the edit and trash
 * buttons, delete or report the thread or a comment, and keep the shown comment count in step with
 * local changes.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.adapter.MyzipCommentListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.MyzipCommentWriteActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.service.social.MyBbsM;
import kr.elbeza.minime.service.social.MyBbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.TimeUtil;

public class MyzipCommentHandler extends AbstractBaseListUIHandler
{
	/**
	 * Bundle keys read by initList: the boolean under INTENT_TYPE_BOARD decides whether the thread
	 * is read from OBJECT_NAME or from a thread detail under OBJECT_COMMENT_LIST.
	 */
	static public final String INTENT_TYPE_BOARD = "INTENTTYPE";
	static public final String OBJECT_NAME = "MYBBS";
	public static final String OBJECT_COMMENT_LIST = "MYBBSLIST";

	/**
	 * Thread being shown, set in initList and read afterwards by the layout, request and button
	 * code, so it must be non-null once initList has passed its bundle checks.
	 */
	private MyBbsM.Thread bbs;
	/**
	 * Comment page backing the adapter; compileCommentList may add a trailing loader entry, and
	 * the positions used by delete and report index into this list.
	 */
	private MyBbsM.Comments comments;
	/**
	 * Set only when the bundle carries a thread together with its first comment page.
	 */
	MyBbsM.ThreadDetail threadDetail;

	/**
	 * Scratch references reused by every layout method; each holds whatever view was sized last,
	 * not a fixed view.
	 */
	private TextView tv;
	private LinearLayout.LayoutParams lllp;
	private LinearLayout ll;
	private FrameLayout fl;
	private ImageView iv;
	private Button btn;
	private FrameLayout.LayoutParams fllp;

	private ImageCacheManager cacheManager;

	private ListView lv;
	private FrameLayout.LayoutParams listFllp;

	/**
	 * True when the bundle carries only the thread and the comments must be fetched; false when a
	 * ThreadDetail with a first page is passed in.
	 */
	private boolean intentType;

	private MyzipCommentListAdapter adapter;
	private ImageView ivbody;
	private ImageView ivfriend;
	private TextView tvresnum;
	private TextView tvtitle;
	/**
	 * Reference time for the thread's date text, taken once in initList.
	 */
	private long now;
	private Button bcolonian;
	private Button bedit;
	private Button btrash;
	/**
	 * Decides whether the edit button shows for someone who is not the board owner; initList, the
	 * fetch callback and setEditButton each recompute it by different rules.
	 */
	public boolean ismypost;
	/**
	 * Board owner's member id, from the ba_userid extra or from the thread's omid.
	 */
	private int bbsowner_userid;
	private String bbsowner_coloniannickname;
	/**
	 * Disabled while the adapter is in edit mode, re-enabled when edit mode ends.
	 */
	private Button commentButton; // 코멘트 추가 버튼.
	/**
	 * Position of the comment being deleted or reported; the request callbacks read this field
	 * when they run, so a second request started before the first returns replaces it.
	 */
	private int delPosition;

	/**
	 * Request code for the comment-writing screen, matched in onActivityResult.
	 */
	public static final int COMMENT_WRITE_COMPLETE = 1;
	/**
	 * Page size sent as rowcnt with each comment list request.
	 */
	public static final int ROWCNT = 20;

	/**
	 * Inflates the title bar and multiplies each design size and margin by mFactorSW; with
	 * mFactorSW at 1.5 the 122-unit title area becomes 183 pixels.
	 */
	@Override
	public View getHeader()
	{
		final LinearLayout hdr = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_kejiban_comment, null);

		fl = (FrameLayout) hdr.findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (122 * mFactorSW);
		fl.setLayoutParams(lllp);

		// The title image is sized from its own bitmap so it keeps its aspect ratio; a 300x60
		// bitmap at mFactorSW 2 becomes 600x120.
		BitmapDrawable tbd = (BitmapDrawable) getResources().getDrawable(R.drawable.title_kejiban);
		if (tbd != null)
		{
			iv = (ImageView) hdr.findViewById(R.id.kejiban_header_title);
			iv.setImageDrawable(tbd);
			Bitmap bitmap = tbd.getBitmap();
			int imageHeight = bitmap.getHeight();
			int imageWidth = bitmap.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int) (10 * mFactorSW), -100000, -100000, (int) (imageWidth * mFactorSW), (int) (imageHeight * mFactorSW));
		}

		btn = (Button) hdr.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (70 * mFactorSW);
		fllp.height = (int) (74 * mFactorSW);
		fllp.leftMargin = (int) (18 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		btn = (Button) hdr.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72 * mFactorSW);
		fllp.height = (int) (78 * mFactorSW);
		fllp.leftMargin = (int) (552 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		// BBS 상단 뒷 배경.
		ll = (LinearLayout) hdr.findViewById(R.id.bg_popuplist);
		fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (112 * mFactorSW);
		fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(fllp);

		iv = (ImageView) hdr.findViewById(R.id.bg_list2_top);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		lllp.height = (int) (24 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) hdr.findViewById(R.id.bg_list2_mid);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		iv.setLayoutParams(lllp);

		// BBS 상단 타이틀 텍스트.
		tv = (TextView) hdr.findViewById(R.id.kejibanname);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (560 * mFactorSW);
		fllp.height = (int) (68 * mFactorSW);
		fllp.leftMargin = (int) (40 * mFactorSW);
		fllp.topMargin = (int) (25 * mFactorSW);
		tv.setLayoutParams(fllp);
		// Size in raw pixels, so the text scales with the same factor as the layout rather than
		// with the user's font setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));

		return hdr;
	}

	/**
	 * Wraps the list passed in args1 in the comment background; with a null args1 the background
	 * is returned with no list inside.
	 */
	@Override
	public View getBody(View args1)
	{
		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.comm_list_center_comment, null);
		ll = (LinearLayout) body.findViewById(R.id.bg_comment);
		fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (13 * mFactorSW), 0, (int) (13 * mFactorSW), 0);
		ll.setLayoutParams(fllp);

		iv = (ImageView) body.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		iv.setLayoutParams(lllp);

		if (args1 != null)
		{
			lv = (ListView) args1;
			// A fully transparent selector, so tapped rows get no highlight.
			lv.setSelector(new ColorDrawable(0));
			lv.setDivider(getResources().getDrawable(R.drawable.divider_comments_list));
			lv.setDividerHeight((int) (4 * mFactorSW));

			// New params instead of the list's own, pinned top-left with 26-unit side margins,
			// inside the 13-unit margins of the background.
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			listFllp.setMargins((int) (26 * mFactorSW), (int) (0 * mFactorSW), (int) (26 * mFactorSW), (int) (0 * mFactorSW));
			body.addView(args1, listFllp);
		}

		return body;
	}

	/**
	 * Builds the bottom bar and keeps the write-comment and edit buttons in fields, which
	 * handleButtons, setEditButton and setEditButtonFromAdapter toggle later.
	 */
	@Override
	public View getFooter()
	{
		View ftr = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_comment, null);
		ll = (LinearLayout) ftr.findViewById(R.id.bg_comment_bottom);
		fllp = (android.widget.FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (171 * mFactorSW);
		ll.setLayoutParams(fllp);

		iv = (ImageView) ftr.findViewById(R.id.bg_list3_mid2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		lllp.height = (int) (24 * mFactorSW);
		lllp.leftMargin = (int) (13 * mFactorSW);
		iv.setLayoutParams(lllp);

		iv = (ImageView) ftr.findViewById(R.id.bg_list3_bttm2);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (614 * mFactorSW);
		lllp.height = (int) (46 * mFactorSW);
		lllp.leftMargin = (int) (13 * mFactorSW);
		lllp.bottomMargin = (int) (10 * mFactorSW);
		iv.setLayoutParams(lllp);

		fl = (FrameLayout) ftr.findViewById(R.id.i_lay_btn);
		fllp = (android.widget.FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int) (171 * mFactorSW);
		fl.setLayoutParams(fllp);

		commentButton = (Button) ftr.findViewById(R.id.i_btn_write_comment);
		fllp = (FrameLayout.LayoutParams) commentButton.getLayoutParams();
		fllp.width = (int) (286 * mFactorSW);
		fllp.height = (int) (94 * mFactorSW);
		fllp.leftMargin = (int) (177 * mFactorSW);
		fllp.topMargin = (int) (16 * mFactorSW);
		commentButton.setLayoutParams(fllp);

		bedit = (Button) ftr.findViewById(R.id.b_edit);
		fllp = (FrameLayout.LayoutParams) bedit.getLayoutParams();
		fllp.width = (int) (124 * mFactorSW);
		fllp.height = (int) (94 * mFactorSW);
		fllp.rightMargin = (int) (38 * mFactorSW);
		fllp.topMargin = (int) (16 * mFactorSW);
		bedit.setLayoutParams(fllp);

		return ftr;
	}

	/**
	 * Reads the thread from the bundle, fills the list header and attaches the adapter. The title
	 * and edit button are looked up on the screen, so the header and footer must already be
	 * attached when this runs.
	 */
	@Override
	public void initList(ListView lv, Bundle bundle)
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		cacheManager = ImageCacheManager.getInstance();
		this.setBackgroundColor(0xffa8f0ff);

		// Cast from Object and unboxed, so the bundle must carry this flag; a missing value fails
		// here.
		intentType = (Boolean) bundle.get(INTENT_TYPE_BOARD);
		comments = new MyBbsM.Comments();
		comments.commentList = new ArrayList<MyBbsM.Comment>();
		if (intentType)
		{
			bbs = (MyBbsM.Thread) bundle.getSerializable(OBJECT_NAME);
			bbsowner_userid = bundle.getInt("ba_userid");
			bbsowner_coloniannickname = bundle.getString("ba_nickname");
		}
		else
		{
			// With a ThreadDetail the first page arrives ready and no request is made; its list
			// and paging fields are copied into comments, and the loader entry is added just as
			// for a fetched page.
			threadDetail = (MyBbsM.ThreadDetail) bundle.getSerializable(OBJECT_COMMENT_LIST);
			if (threadDetail != null)
			{
				bbs = threadDetail.thread;
				bbsowner_userid = bbs.omid;
				comments.commentList = new ArrayList<MyBbsM.Comment>();
				comments.commentList = threadDetail.commentList;
				comments.rowno = threadDetail.rowno;
				comments.rowcnt = threadDetail.rowcnt;
				comments.order = threadDetail.order;
				compileCommentList();

				bbsowner_coloniannickname = threadDetail.onickname;
			}
		}
		// 1000L keeps the product in long arithmetic; the value is passed with bbs.ct to
		// TimeUtil.getDateStr.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		tvtitle = (TextView) findViewById(R.id.kejibanname);
		if (isMyBbs())
		{
			tvtitle.setText(R.string.l_myzipboard);
		}
		else
		{
			tvtitle.setText(getResources().getString(R.string.m_zipinfo_who, bbsowner_coloniannickname));
		}
		// 타이틀이 화면 폭의 77%를 넘으면 글자 크기를 줄인다.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(PC_Variables.getDisplayMetrics(null).screenWidth, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		tvtitle.measure(widthSpec, heightSpec);
		double titleWidth = tvtitle.getMeasuredWidth();
		double screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		if (titleWidth / screenWidth > 0.77)
		{
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
		}
		else
		{
			tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));
		}

		// 여기서 검색해서 내 게시물이면 수정 버튼이 나오도록 한다.
		ismypost = (bbs.omid == PocketColonyDirector.getInstance().getMyMid());

		// Inflated and sized first, so the lookups below find views that are already scaled.
		View listHeader = fitListHeaderdLayout(LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_comment_list_header, null));

		// BBS 본문 부분.
		ivbody = (ImageView) listHeader.findViewById(R.id.i_img_body);

		// 프로필 부분 용.
		int nowMid = PocketColonyDirector.getInstance().getMyMid();
		// When the current user wrote the thread, their own cached body image is shown and the
		// report button is hidden; otherwise the image loads from the writer's profile URL and
		// report stays visible.
		if (bbs.mid == nowMid)
		{
			cacheManager.getMyProfileImage(getBaseContext(), "body", ivbody);

			View spambtn = listHeader.findViewById(R.id.btn_coment_report);
			spambtn.setVisibility(View.GONE);
		}
		else
		{
			cacheManager.getFromUrl(getBaseContext(), ProfileImgUtil.getUrl(bbs.mid, "body"), ivbody);

			View spambtn = listHeader.findViewById(R.id.btn_coment_report);
			spambtn.setVisibility(View.VISIBLE);
		}

		// Tapping the body image opens the writer's profile through the hosting AbsoluteActivity.
		ivbody.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AbsoluteActivity ac = (AbsoluteActivity) getActivity();
				ac.fetchAndOpenProfileDialog(bbs.mid, false);
			}
		});

		ImageView ivstyle = (ImageView) listHeader.findViewById(R.id.i_img_styleGrade);
		if (bbs.styleGradeFrameInfo.useFrame)
		{
			ivstyle.setVisibility(View.VISIBLE);
			// A blank frame name falls back to frame_0 from the local image path.
			if (TextUtils.isEmpty(bbs.styleGradeFrameInfo.frameImageName))
			{
				cacheManager.findFromLocal(getBaseContext(), "kr/images/common/icons/" + "frame_0@2x.png", ivstyle, false);
			}
			else
			{
				cacheManager.findFromLocal(getBaseContext(), "kr/images/common/icons/" + bbs.styleGradeFrameInfo.frameImageName + "@2x.png", ivstyle, false);
			}
		}
		else
		{
			ivstyle.setVisibility(View.GONE);
		}

		ivfriend = (ImageView) listHeader.findViewById(R.id.i_img_friend);
		if (bbs.friend)
		{
			ivfriend.setVisibility(View.VISIBLE);
		}
		else
		{
			ivfriend.setVisibility(View.GONE);
		}

		TextView mycode = (TextView) listHeader.findViewById(R.id.i_my_code);
		// A null or empty code hides the field instead of showing blank text.
		if (bbs.invitationcode != null && bbs.invitationcode.length() > 0)
		{
			mycode.setText(bbs.invitationcode);
		}
		else
		{
			mycode.setVisibility(View.GONE);
		}

		// Starts in view mode: the colonian button shows, and trash and edit stay hidden until
		// handleButtons or the fetch callback change them.
		bcolonian = (Button) listHeader.findViewById(R.id.i_btn_colonian);
		bcolonian.setVisibility(View.VISIBLE);

		btrash = (Button) listHeader.findViewById(R.id.b_trash);
		btrash.setVisibility(View.GONE);

		bedit = (Button) findViewById(R.id.b_edit);
		bedit.setVisibility(View.GONE);

		tv = (TextView) listHeader.findViewById(R.id.i_nickname);
		tv.setText(bbs.nickname);

		// The icon is picked by adding starsignid to the id of the first icon, which relies on
		// those drawables having consecutive ids; starsignid 3 picks the fourth.
		Drawable starsign_icon = getResources().getDrawable(bbs.starsignid + R.drawable.ico_const_small_00);
		// Icon size comes from screen width over 640 rather than from mFactorSW; on a 1080-pixel
		// screen, 52 becomes 87.
		double scale = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		int iconWidth = (int) (52 * scale);
		starsign_icon.setBounds(0, 0, iconWidth, iconWidth);
		tv = (TextView) listHeader.findViewById(R.id.i_nickname);
		tv.setCompoundDrawables(starsign_icon, null, null, null);

		tv = (TextView) listHeader.findViewById(R.id.i_content);
		tv.setText(bbs.btx);

		tv = (TextView) listHeader.findViewById(R.id.i_txt_time);
		tv.setText(TimeUtil.getDateStr(now, bbs.ct));

		tvresnum = (TextView) listHeader.findViewById(R.id.i_comment);
		refleshResNum();

		registerButtonListener((Button) listHeader.findViewById(R.id.i_btn_colonian));

		// The header is added before any adapter is set, which older ListView versions require.
		lv.addHeaderView(listHeader);
		lv.setHeaderDividersEnabled(false);

		// Without a first page, the list takes the adapter currently held and page one is
		// requested from row 0 with a loading message; the request callback then builds the
		// adapter.
		if (intentType)
		{
			lv.setAdapter(adapter);
			fetchCommentList(0, null, true);
		}
		else
		{
			// The adapter holds the same comments object that delete and report index into.
			adapter = new MyzipCommentListAdapter(getActivity(), comments, cacheManager, this);
			lv.setAdapter(adapter);
		}
	}

	/**
	 * Scales the list header's views in place and returns the same view, so initList can read the
	 * views right after the call.
	 */
	private View fitListHeaderdLayout(View hdr)
	{
		ll = (LinearLayout) hdr.findViewById(R.id.i_lay_data);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int) (3 * mFactorSW);
		ll.setLayoutParams(lllp);

		fl = (FrameLayout) hdr.findViewById(R.id.fr_img_body);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (188 * mFactorSW);
		lllp.height = (int) (225 * mFactorSW);
		lllp.leftMargin = (int) (4 * mFactorSW);
		fl.setLayoutParams(lllp);

		// 바디 이미지.
		iv = (ImageView) hdr.findViewById(R.id.i_img_body);
		// The body image is a 188-unit square inside the 188x225 frame, which leaves 37 units
		// below it for the friend icon placed at 154.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int) (188 * mFactorSW), (int) (188 * mFactorSW));

		iv = (ImageView) hdr.findViewById(R.id.i_img_styleGrade);
		fllp = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (58 * mFactorSW);
		fllp.height = (int) (61 * mFactorSW);
		iv.setLayoutParams(fllp);

		iv = (ImageView) hdr.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (30 * mFactorSW);
		fllp.height = (int) (34 * mFactorSW);
		fllp.topMargin = (int) (154 * mFactorSW);
		iv.setLayoutParams(fllp);

		tv = (TextView) hdr.findViewById(R.id.i_my_code);
		fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp.width = (int) (138 * mFactorSW);
		fllp.height = (int) (30 * mFactorSW);
		tv.setLayoutParams(fllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

		// 내용.
		ll = (LinearLayout) hdr.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int) (17 * mFactorSW), 0, (int) (4 * mFactorSW), 0);

		tv = (TextView) hdr.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));

		tv = (TextView) hdr.findViewById(R.id.i_content);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins(0, (int) (10 * mFactorSW), (int) (5 * mFactorSW), 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

		// 리스트 하단.
		ll = (LinearLayout) hdr.findViewById(R.id.i_lay_bottom);
		lllp = (android.widget.LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.topMargin = (int) (5 * mFactorSW);
		lllp.height = (int) (80 * mFactorSW);
		ll.setLayoutParams(lllp);

		iv = (ImageView) hdr.findViewById(R.id.i_img_resnum_lead);
		lllp = (android.widget.LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (40 * mFactorSW);
		lllp.height = (int) (44 * mFactorSW);
		iv.setLayoutParams(lllp);

		tv = (TextView) hdr.findViewById(R.id.i_comment);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.leftMargin = (int) (12 * mFactorSW);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));

		tv = (TextView) hdr.findViewById(R.id.i_txt_time);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.rightMargin = (int) (10 * mFactorSW);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));

		bcolonian = (Button) hdr.findViewById(R.id.i_btn_colonian);
		lllp = (android.widget.LinearLayout.LayoutParams) bcolonian.getLayoutParams();
		lllp.width = (int) (70 * mFactorSW);
		lllp.height = (int) (78 * mFactorSW);
		lllp.rightMargin = (int) (10 * mFactorSW);
		bcolonian.setLayoutParams(lllp);

		btrash = (Button) hdr.findViewById(R.id.b_trash);
		lllp = (android.widget.LinearLayout.LayoutParams) btrash.getLayoutParams();
		lllp.width = (int) (64 * mFactorSW);
		lllp.height = (int) (64 * mFactorSW);
		lllp.rightMargin = (int) (10 * mFactorSW);
		btrash.setLayoutParams(lllp);

		fl = (FrameLayout) hdr.findViewById(R.id.bg_coment_bottom_view);
		lllp = (android.widget.LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (588 * mFactorSW);
		lllp.height = (int) (87 * mFactorSW);
		fl.setLayoutParams(lllp);

		View vBtn = hdr.findViewById(R.id.btn_coment_report);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, vBtn, (int) (15 * mFactorSW), (int) (8 * mFactorSW), (int) (44 * mFactorSW), (int) (44 * mFactorSW));

		iv = (ImageView) hdr.findViewById(R.id.bg_coment_hukidasi);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (588 * mFactorSW);
		fllp.height = (int) (77 * mFactorSW);
		iv.setLayoutParams(fllp);
		return hdr;
	}

	/**
	 * Starts a request for up to ROWCNT comments from rowNo in ascending order. A given
	 * compListener replaces all default handling, so that caller must update comments and the list
	 * itself. With null, the listener below does it. showLoading both shows the loading text and
	 * decides whether a failure raises a dialog.
	 */
	public void fetchCommentList(long rowNo, PocketColonyCompleteListener compListener, final boolean showLoading)
	{
		MyBbsThread t = new MyBbsThread("/rpc/social/mybbs/comment/list");
		t.addParam("omid", bbs.omid);
		t.addParam("tno", bbs.tno);
		t.addParam("rowcnt", ROWCNT);
		t.addParam("rowno", rowNo);
		t.addParam("order", "asc");

		if (compListener != null)
		{
			t.setCompleteListener(compListener);
		}
		else
		{
			t.setCompleteListener(new PocketColonyCompleteListener()
			{
				@Override
				public void onCompleteAction(final JsonResultModel result)
				{
					showLoading(false, "");
					// processCommonData runs for every result, success or not, before the success
					// check.
					PocketColonyDirector.getInstance().processCommonData(result);

					if (result.success)
					{
						// Replaces the whole page, so earlier comments and local deletions are
						// dropped; a null result becomes an empty page in compileCommentList.
						comments = (MyBbsM.Comments) result.getResultData();

						compileCommentList();
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								// Someone not yet counted as a poster becomes one once any comment
								// on this page carries their member id.
								if (!ismypost && comments != null && comments.commentList != null && comments.commentList.size() > 0)
								{
									Iterator<MyBbsM.Comment> iter = comments.commentList.iterator();
									while (iter.hasNext())
									{
										if (iter.next().mid == PocketColonyDirector.getInstance().getMyMid())
										{
											ismypost = true;
											break;
										}
									}
								}

								// The board owner always gets the edit button.
								if (PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
								{
									if (ismypost == true)
									{
										bedit.setVisibility(View.VISIBLE);
									}
									else
									{
										bedit.setVisibility(View.GONE);
									}
								}
								else
								{
									bedit.setVisibility(View.VISIBLE);
								}

								// A new adapter for each page; setEditButton then recomputes
								// ismypost from the thread writer and may hide the edit button
								// that was just set visible.
								adapter = new MyzipCommentListAdapter(getActivity(), comments, cacheManager, MyzipCommentHandler.this);
								setNewListData(adapter);
								setEditButton();
								refleshResNum();
							}
						});

					}
					else
					{
						// Failures stay silent when the caller asked for no loading message.
						if (showLoading)
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				}
			});
		}

		// The request is started before the loading message is shown.
		t.start();

		if (showLoading)
		{
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		}
	}

	/**
	 * Normalizes comments after a page arrives: null becomes an empty page, and when rowno is
	 * positive one placeholder with ui_loader set is appended, so the list is one longer than the
	 * comments returned. A null commentList is left as it is.
	 */
	private void compileCommentList()
	{
		if (comments == null)
		{
			comments = new MyBbsM.Comments();
			comments.commentList = new ArrayList<MyBbsM.Comment>();
		}

		if (comments.commentList != null)
		{
			if (comments.rowno > 0)
			{
				MyBbsM.Comment addComment = new MyBbsM.Comment();
				addComment.ui_loader = true;
				comments.commentList.add(addComment);
			}

		}
	}

	private boolean bgmPopped;
	@Override
	public void finalize()
	{
		// The activity calls this when the screen is destroyed, and the garbage collector calls it
		// again at some later time, so only the first call pops the music.
		if(!bgmPopped)
		{
			bgmPopped = true;
			SoundEffectManager.getInstance().popBgm();
		}
	}

	/**
	 * Dispatches clicks by view id and always returns true, so every click counts as handled.
	 */
	@Override
	public boolean handleButtons(View v)
	{
		if (v.getId() == R.id.i_btn_colonian)
		{
			((CommonListActivity) getActivity()).loadToMoveToPlanet(bbs.mid, bbs.nickname);
		}
		else if (v.getId() == R.id.i_btn_backe)
		{
			onBackPressed();
		}
		else if (v.getId() == R.id.i_btn_write_comment)
		{
			Intent comw = new Intent(getActivity(), MyzipCommentWriteActivity.class);
			comw.putExtra("omid", bbs.omid);
			comw.putExtra("tno", bbs.tno);
			startActivityForResult(comw, COMMENT_WRITE_COMPLETE);
		}
		else if (v.getId() == R.id.b_edit)
		{
			// Toggles edit mode: while editing, the button shows the done image and writing a
			// comment is disabled.
			adapter.setEditmode(!adapter.isEditmode());
			if (adapter.isEditmode())
			{
				((Button) v).setBackgroundResource(R.drawable.btn_comment_done_x);
				commentButton.setEnabled(false);
			}
			else
			{
				((Button) v).setBackgroundResource(R.drawable.btn_comment_edit_x);
				commentButton.setEnabled(true);
			}

			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					adapter.notifyDataSetChanged();
				}
			});
			// Trash replaces the colonian button only in edit mode and only for the board owner or
			// the thread writer; leaving edit mode restores the colonian button.
			if (adapter.isEditmode() && (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid() || bbs.mid == PocketColonyDirector.getInstance().getMyMid()))
			{
				bcolonian.setVisibility(View.GONE);
				btrash.setVisibility(View.VISIBLE);
			}
			else
			{
				bcolonian.setVisibility(View.VISIBLE);
				btrash.setVisibility(View.GONE);
			}
		}
		else if (v.getId() == R.id.b_trash)
		{
			DebugManager.printLog("BoardResult", " override button handler button trash");
			// The positive answer to popup id 37689 is handled in handlePopupButtons, which calls
			// deleteBbsMine.
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_want_to_delete_article), getString(R.string.m_want_to_delete_article), 2, 37689));
		}
		else if (v.getId() == R.id.btn_coment_report)
		{
			// The positive answer to popup id 37775 is handled in handlePopupButtons, which calls
			// reportBbs.
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.l_bbs_report), 2, 37775));
		}
		return true;
	}

	/**
	 * Closes the screen with a slide-back animation and reports the press as handled.
	 */
	@Override
	public boolean onBackPressed()
	{
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * After a comment is written, the count is raised locally and page one is refetched, and the
	 * updated thread goes back to the caller under CHANGED_COMMENT. A profile-exit result is
	 * passed on and closes this screen too. Only the first case returns true.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == COMMENT_WRITE_COMPLETE && resultCode == Activity.RESULT_OK)
		{
			bbs.commentCnt++;
			refleshResNum();
			fetchCommentList(0, null, true);
			Intent intent = new Intent();
			intent.putExtra("CHANGED_COMMENT", bbs);
			this.setResult(Activity.RESULT_OK, intent);
			return true;
		}
		else if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE)
		{
			setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}

	@Override
	public Bitmap getTitleBitmap()
	{
		return null;
	}

	@Override
	public View getTop()
	{
		return null;
	}

	@Override
	public View getBottom()
	{
		return null;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args)
	{

	}

	/**
	 * For anyone but the board owner, ismypost becomes true if they wrote the thread or any
	 * comment in comments. Otherwise edit mode is cancelled, the edit button is hidden with its
	 * off image, and writing is re-enabled. The owner always sees the edit button. It needs
	 * adapter and bedit, so it runs only after getFooter and once an adapter exists.
	 */
	public void setEditButton()
	{
		if (PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
		{
			ismypost = bbs.mid == PocketColonyDirector.getInstance().getMyMid();

			if (ismypost == false)
			{
				MyBbsM.Comments cmnTmp = comments;
				if (cmnTmp != null && cmnTmp.commentList != null && cmnTmp.commentList.size() > 0)
				{
					Iterator<MyBbsM.Comment> iter = cmnTmp.commentList.iterator();
					while (iter.hasNext())
					{
						if (iter.next().mid == PocketColonyDirector.getInstance().getMyMid())
						{
							ismypost = true;
							break;
						}
					}
				}
			}
			if (ismypost == true)
			{
				bedit.setVisibility(View.VISIBLE);
			}
			else
			{
				adapter.setEditmode(false);
				bedit.setVisibility(View.GONE);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
				commentButton.setEnabled(true);
			}
		}
		else
		{
			bedit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the locally kept bbs.commentCnt, which writing, deleting and reporting a comment
	 * adjust directly without waiting for a refetch.
	 */
	public void refleshResNum()
	{
		tvresnum.setText(bbs.commentCnt + "");
	}

	/**
	 * True if the owner id from the bundle or the thread's omid matches the current user; it picks
	 * the title in initList.
	 */
	public boolean isMyBbs()
	{
		return (bbsowner_userid == PocketColonyDirector.getInstance().getMyMid() || bbs.omid == PocketColonyDirector.getInstance().getMyMid());
	}

	/**
	 * Routes answers from confirmation popups and returns true only when an action was started;
	 * for the comment popups, obj carries the comment's list position.
	 */
	@Override
	public boolean handlePopupButtons(View v, int popupid, Object obj)
	{
		// Not part of the else-if chain below, so those checks still run after going back.
		if (popupid == AbstractCommonDialog.DID_BOARD_DELETED_THREAD)
		{
			onBackPressed();
		}
		if (popupid == 37689)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				DebugManager.printLog("BoardResult", " handlerPopupButtons DeleteBbsMine is called");
				deleteBbsMine();
				return true;
			}
		}
		else if (popupid == AbstractCommonDialog.POP_REQ_REMOVE_COMMENT)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				_deleteUserComment((Integer) obj);
				return true;
			}
		}
		else if (popupid == 37775)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				reportBbs();
				return true;
			}
		}
		else if (popupid == AbstractCommonDialog.POP_REQ_REPORT_COMMENT)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				Integer delPos = (Integer) obj;
				DebugManager.printLog("debug02", "delPos from popup : " + delPos);
				_reprotUserComment(delPos);
				return true;
			}
		}

		return false;
	}

	/**
	 * Deletes the thread on the server. On success the screen closes with RESULT_OK for the
	 * caller; on failure an error dialog shows. The loading message is shown after the request
	 * starts.
	 */
	private void deleteBbsMine()
	{
		MyBbsThread t = new MyBbsThread("/rpc/social/mybbs/thread/delete");
		t.addParam("omid", bbs.omid);
		t.addParam("tno", bbs.tno);
		t.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false)
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				showLoading(false, null);
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						showLoading(false, null);
						if (result.success)
						{
							setResult(Activity.RESULT_OK);
							onBackPressed();
						}
						else
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}

			@Override
			@Deprecated
			protected void onComplete(JsonResultModel j, Object receiveData)
			{

			}

		});
		t.start();
		showLoading(true, "");
	}

	private void reportBbs()
	{
		// Reports the whole thread; on success this screen closes with RESULT_OK, the same way as
		// after a delete.
		BbsThread t = new BbsThread("/rpc/social/notify");
		t.addParam("tno", bbs.tno);
		// 게시글 자체의 신고이므로 CNO는 공백으로 전달
		t.addParam("cno", "");
		t.addParam("order", "M");

		t.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				showLoading(false, null);
				PocketColonyDirector.getInstance().processCommonData(result);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (result.success)
						{
							setResult(Activity.RESULT_OK);
							onBackPressed();
						}
						else
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}

		});
		t.start();
		showLoading(true, "");
	}

	/**
	 * delPos indexes comments.commentList, including any trailing loader entry, so it must be the
	 * position of a real comment. The comment writer's mid goes out as omid, with its cno and the
	 * thread's tno. On success the adapter drops the row and the count falls by one, 5 becoming 4.
	 */
	private void _deleteUserComment(int delPos)
	{
		delPosition = delPos;
		MyBbsM.Comment targetComment = comments.commentList.get(delPosition);

		MyBbsThread t = new MyBbsThread("/rpc/social/mybbs/comment/delete");
		t.addParam("omid", targetComment.mid);
		t.addParam("cno", targetComment.cno);
		t.addParam("tno", bbs.tno);
		t.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false)
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				showLoading(false, null);
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (result.success)
						{
							adapter.delCommentItem(delPosition);
							bbs.commentCnt--;
							refleshResNum();
						}
						else
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}

			@Override
			@Deprecated
			protected void onComplete(JsonResultModel j, Object receiveData)
			{

			}

		});
		t.start();
		showLoading(true, "");
	}

	/**
	 * Reports one comment; on success the row is removed and the count lowered locally, just as
	 * for a delete.
	 */
	private void _reprotUserComment(int delPos)
	{
		delPosition = delPos;
		MyBbsM.Comment targetComment = comments.commentList.get(delPosition);

		BbsThread t = new BbsThread("/rpc/social/notify");
		t.addParam("cno", targetComment.cno);
		t.addParam("tno", bbs.tno);
		t.addParam("order", "M");

		DebugManager.printLog("debug02", "delPosition of func : " + delPosition);
		DebugManager.printLog("debug02", "CNO : " + targetComment.cno);

		t.setCompleteListener(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				showLoading(false, "");
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (result.success)
						{
							adapter.delCommentItem(delPosition);
							bbs.commentCnt--;
							refleshResNum();
						}
						else
						{
							runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							});
						}
					}
				});
			}
		});
		t.start();
		showLoading(true, "");
	}

	/**
	 * Copies text to the clipboard and confirms with a dialog; if the copy throws, it returns with
	 * no dialog.
	 */
	public void copyMyCode(String content)
	{
		try
		{
			ClipboardUtil.setText(getActivity(), content);
		}
		catch (Exception e)
		{
			return;
		}

		showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3)));
	}

	/**
	 * Once ismypost is true this does nothing, so it only acts while the user is not yet counted
	 * as a poster. For a non-owner, isWriter false hides the edit button and cancels edit mode,
	 * and isWriter true shows it; the board owner always sees it.
	 */
	public void setEditButtonFromAdapter(boolean isWriter)
	{
		if (ismypost)
		{
			return;
		}
		if (PocketColonyDirector.getInstance().getMyMid() != bbsowner_userid)
		{
			if (ismypost == false && isWriter == false)
			{
				adapter.setEditmode(false);
				bedit.setVisibility(View.GONE);
				bedit.setBackgroundResource(R.drawable.btn_comment_edit_off);
				commentButton.setEnabled(true);
			}
			else
			{
				bedit.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			bedit.setVisibility(View.VISIBLE);
		}
	}
}
