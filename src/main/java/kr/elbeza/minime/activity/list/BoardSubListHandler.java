/*
 * Shows one bulletin-board category's threads as a pull-to-refresh list, with a scaled header, a
 * post button in the footer, and handling of results from the screens it opens. initList reads the
 * category from the bundle, titles the header and calls fetchList. fetchList sends a thread-list
 * request and, on success, stores the result in the shared list field and hands it to a
 * BoardSubListAdapter on the UI thread. Posting and pull-to-refresh both lead back to fetchList,
 * while a changed comment count returned through onActivityResult is patched into list in place.
 * Header and list dimensions are design pixel values multiplied by mFactorSW.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.adapter.BoardSubListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.BoardSubWriteActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonListBodyView;
import kr.elbeza.minime.view.CommonListBottomCenterButtonView;

public class BoardSubListHandler extends AbstractBaseListUIHandler {

	/**
	 * Request code under which a result may carry an updated thread in the CHANGED_COMMENT extra;
	 * onActivityResult copies that thread's comment count into the loaded list.
	 */
	public static final int	COMMENT_CHANGED	= 4;
	
	public static final String CHANGED_COMMENT = "CHANGED_COMMENT";
	public static final String CATEGORY = "CATEGORY";
	/**
	 * Category shown by this screen, read from the bundle in initList; its catid keys every fetch
	 * and is passed to the write screen.
	 */
	private BbsM.CategoryList category;
	
	private FrameLayout fl;
	private LinearLayout.LayoutParams lllp;
	private TextView tvheader;
	private ImageView iv;
	private FrameLayout.LayoutParams fllp;
	private Button btn;
	private LinearLayout ll;
	private TextView tv; 
	private FrameLayout.LayoutParams listFllp;
	private ListView lv;
	/**
	 * Result of the last successful fetch, replaced on each success and edited in place when a
	 * comment count changes.
	 */
	private BbsM.ThreadList list;
	/**
	 * Page size sent with each fetch; fetchList always asks for the page starting at row 0.
	 */
	public static final int ROWCNT = 10;
	
	/**
	 * Inflates the header and rescales its pieces from design pixels, reusing the fl, lllp, iv,
	 * fllp, btn, ll and tv fields as scratch holders. For example, if mFactorSW were 1.5, the
	 * title bar height of 122 would become 183 px.
	 */
	@Override
	public View getHeader() {//넓이 기준 pixel값 좌측 우 측 상단값
		final LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.hdr_board_sublist, null);
		
		fl = (FrameLayout)v.findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int) (122.f * mFactorSW);
		fl.setLayoutParams(lllp);
		
		
		// The title image is sized from its own bitmap, so a 400x80 bitmap with mFactorSW 1.5
		// would be laid out at 600x120, keeping its aspect ratio.
		BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable( R.drawable.title_kejiban );
		if (bd != null) {
			iv = (ImageView)v.findViewById(R.id.kejiban_header_title);
			iv.setImageDrawable(bd);
			Bitmap bitmap = bd.getBitmap();
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int) (10 * mFactorSW),
					-100000, -100000,
					(int)(bitmapWidth*mFactorSW),
					(int)(bitmapHeight*mFactorSW));
		} 
		btn = (Button)v.findViewById(R.id.i_btn_backe);
		fllp = (android.widget.FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (70.f * mFactorSW);
		fllp.height = (int) (74.f * mFactorSW);
		fllp.leftMargin = (int) (18.f * mFactorSW);
		fllp.topMargin = (int) (10.f * mFactorSW);
		btn.setLayoutParams(fllp);
		
		btn = (Button)v.findViewById(R.id.i_btn_close_all);
		fllp = (android.widget.FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (72.f * mFactorSW);
		fllp.height = (int) (78.f * mFactorSW);
		fllp.leftMargin = (int) (552.f * mFactorSW);
		fllp.topMargin = (int) (10.f * mFactorSW);
		btn.setLayoutParams(fllp);
		
		ll = (LinearLayout)v.findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.height = (int) (97.f * mFactorSW);
		fllp.setMargins((int) (15.f * mFactorSW), 0, (int) (15.f * mFactorSW),0);
		ll.setLayoutParams(fllp);
		
		// Corner pieces of the framed background get both sides fixed at 22 units, the top middle
		// only its height and the side middles only their width, so the middles can stretch.
		iv = (ImageView)v.findViewById(R.id.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22.f * mFactorSW);
		lllp.height = (int) (22.f * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)v.findViewById(R.id.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int) (22.f * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)v.findViewById(R.id.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22.f * mFactorSW);
		lllp.height = (int) (22.f * mFactorSW);
		iv.setLayoutParams(lllp);
		
		iv = (ImageView)v.findViewById(R.id.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22.f * mFactorSW);
		iv.setLayoutParams(lllp);
		iv = (ImageView)v.findViewById(R.id.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int) (22.f * mFactorSW);
		iv.setLayoutParams(lllp);
		
		tv = (TextView)v.findViewById(R.id.kejibanname);
		fllp = (android.widget.FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int) (560.f * mFactorSW);
		fllp.height = (int) (68.f * mFactorSW);
		fllp.leftMargin = (int) (40.f * mFactorSW);
		fllp.topMargin = (int) (25.f * mFactorSW);
		tv.setLayoutParams(fllp);
		// Text size is given in raw pixels so it scales with mFactorSW like the rest of the
		// layout, not with the system font scale.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34.f*mFactorSW));
		return v;
	}
	
	/**
	 * Called with the pull-to-refresh wrapper. The inner ListView is kept in this.lv for styling,
	 * while the wrapper itself is what gets added to the body view.
	 */
	@Override
	public View getBody(View lv) {
		if( lv != null ) {
			this.lv = ((PullToRefreshListView)lv).getRefreshableView();
		}
		CommonListBodyView contentView = new CommonListBodyView(getActivity(), ListId.BOARDSUB_LIST, mRmpManager);
		contentView.setBgTopVisibility(View.GONE);
		contentView.setBgBottomVisibility(View.GONE);
		// Styling and adding are skipped when no list view has been supplied on this or an earlier
		// call.
		if( this.lv != null ) {
			this.lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			this.lv.setDivider( getResources().getDrawable( R.drawable.divider_pop_list ) );
			this.lv.setDividerHeight( (int)(4.f*mFactorSW ));
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			listFllp.setMargins((int)(41.f*mFactorSW),(int)(2.f*mFactorSW),(int)(41.f*mFactorSW),(int)(3.f*mFactorSW));
			contentView.addView(lv, listFllp);
		}
		return contentView;
	}
	
	@Override
	public View getFooter() {
		CommonListBottomCenterButtonView bottomView = new CommonListBottomCenterButtonView(getActivity(), ListId.BOARDSUB_LIST);
		bottomView.setCenterButtonById(R.drawable.btn_board_post_x);
		return bottomView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private ImageCacheManager cacheManager;
	/**
	 * The title TextView comes from the inflated header, so getHeader's layout must already be in
	 * this screen's view tree when this runs. The bundle must hold a BbsM.CategoryList under
	 * CATEGORY, or reading cat_name fails.
	 */
	@Override
	public void initList(ListView list, Bundle saveInstanceState) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		cacheManager = ImageCacheManager.getInstance();
		this.setBackgroundColor(0xffa8efff);
		category = (BbsM.CategoryList) saveInstanceState.getSerializable(CATEGORY);
		tvheader = (TextView) findViewById(R.id.kejibanname);
		tvheader.setText(category.cat_name);
		fetchList(true);
	}

	/**
	 * Requests the newest ROWCNT threads of the category in descending order. showLoadingDiaglog
	 * only decides whether a failure raises the notification dialog; the loading indicator is
	 * shown for every fetch and hidden when the response arrives.
	 */
	private void fetchList(final boolean showLoadingDiaglog){
		final BbsThread tlSvc = new BbsThread("/rpc/social/bbs/thread/list");
		tlSvc.addParam("catid", category.catid);
		tlSvc.addParam("rowcnt", ROWCNT);
		tlSvc.addParam("rowno", 0);
		tlSvc.addParam("order", "desc");
		tlSvc.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The indicator is hidden before the result is checked, so both branches leave it
				// off.
				showLoading(false, "");
				PocketColonyDirector.getInstance().processCommonData(result);
				if(result.success){
					list = (BbsM.ThreadList)result.getResultData();
					if(list!=null && list.threadList!=null){
						// When the server reports a positive rowno, an extra placeholder entry
						// flagged ui_loader is appended at the end of threadList.
						if(list.rowno>0){
							BbsM.Thread loader = new BbsM.Thread();
							loader.ui_loader = true;
							list.threadList.add(loader);
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter is created on the first success; later fetches swap its
							// data and refresh it instead of building a new one.
							if( mCurAdapter != null ) {
								((BoardSubListAdapter)mCurAdapter).setData(list);
								mCurAdapter.notifyDataSetChanged();
							} else {
								setNewListData(new BoardSubListAdapter(getActivity(), list, category, cacheManager));
							}
							// Runs on success. The failure branch calls it as well.
							onRefreshComplete();
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(showLoadingDiaglog){
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
							onRefreshComplete();
						}
					});
				}
			}
		});
		// The indicator is shown before the request starts, so the listener's hide call comes
		// after it.
		showLoading(true, "");
		tlSvc.start();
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
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	/**
	 * Returns true only for the post button and the back button, leaving other ids to the caller.
	 * The post button opens the write screen for this category with request code BOARD_CHANGED.
	 */
	@Override
	public boolean handleButtons(View v) {
		if( v.getId() == R.id.i_btn_bottom_center ){
			Intent it = new Intent(getActivity(), BoardSubWriteActivity.class);
			it.putExtra("catid", category.catid);
			startActivityForResult(it, BoardActivity.BOARD_CHANGED);
		
		} else if( v.getId() == R.id.i_btn_backe){
			onBackPressed();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onBackPressed() {
		finish();
		// Reverse slide, undoing the enter animation set in initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("dev_user", "onActivityResult~~~ " + requestCode + ", " + resultCode + ", " + data);
		// A profile-exit result is checked before the request code and is passed on to this
		// screen's caller before closing, whatever request produced it.
		if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE) {
            setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
            finish();
            return true;
        } else if(requestCode==BoardActivity.BOARD_CHANGED && resultCode==Activity.RESULT_OK){
        	// A new post is reported back to this screen's caller as RESULT_OK, and the list is
        	// reloaded.
        	setResult(Activity.RESULT_OK);
            fetchList(true);
            return true;
		} else if(requestCode==COMMENT_CHANGED && resultCode==Activity.RESULT_OK){
			// Without the extra, the whole list is reloaded. With it, only the matching thread's
			// comment count is updated, matched by tno and stopping at the first match. This
			// branch reads list.threadList, so it relies on an earlier successful fetch.
			if(data == null || !data.hasExtra(CHANGED_COMMENT)){
				fetchList(true);
			}else{
				BbsM.Thread t = (BbsM.Thread)data.getSerializableExtra(CHANGED_COMMENT);
				for(BbsM.Thread th : list.threadList){
					if(th.tno == t.tno){
						th.commentCnt = t.commentCnt;
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCurAdapter.notifyDataSetChanged();
					}
				});
			}
			return true;
		}
        return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... arg) {
	}

	@Override
	public void onPullListRefresh() {
		// Pull-to-refresh reloads without showing an error dialog on failure.
		fetchList(false);
	}
}
