/*
 * Shows the user's news timeline in a pull-to-refresh list. getBody places the refreshable list
 * inside a body view with margins scaled by mFactorSW. initList builds and sizes an empty-state
 * view, attaches it to the list and starts the first fetch. fetchNewsList runs a TimelineThread
 * request for the newest ROWCNT rows, then on the UI thread either installs a new MynewsAdapter or
 * shows an error, and ends the pull-to-refresh in both cases. A pull gesture, or an OK result from
 * an activity with any request code other than 5001, triggers the same fetch.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.adapter.MynewsAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.TimelineM;
import kr.elbeza.minime.service.social.TimelineThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonListBodyView;

public class MynewsHandler extends AbstractBaseListUIHandler {
	
	/**
	 * Sent as "rowcnt" together with "rowno" 0 and "order" desc, so each fetch asks for the first
	 * 20 entries, newest first.
	 */
	public static final int ROWCNT = 20;

	private ImageCacheManager cacheManager;
	/**
	 * Read from the "ba_from_profile" bundle key, which defaults to false when absent; it only
	 * turns off the enter transition.
	 */
	private boolean fromProfile = false;
	
	/**
	 * Replaced on each successful fetch; the adapter is built from this object.
	 */
	private TimelineM.TimelineList timelineModel;
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;
	private FrameLayout.LayoutParams listFllp;
	private LinearLayout.LayoutParams lllp;
	
	/**
	 * Stays null when getBody gets a null floatButton, and then list styling and placement are
	 * skipped.
	 */
	private ListView lv;
	
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_jibunnews);
	}

	@Override
	public View getBody(View floatButton) {
		
		// 타이틀바 버튼 설정
		CommonListActivity activity = (CommonListActivity) getActivity();
		activity.getHeaderCloseButton().setVisibility(View.VISIBLE);
		activity.getHeaderBackButton().setVisibility(View.GONE);
		activity.getHeaderSaveButton().setVisibility(View.GONE);

        CommonListBodyView body = new CommonListBodyView(this.getActivity(), ListId.MYNEWS_LIST, mRmpManager);
		
		if (floatButton != null) {
			// floatButton must be a PullToRefreshListView, or this cast throws; lv is the inner
			// ListView that it wraps.
			lv = ((PullToRefreshListView)floatButton).getRefreshableView();
		}
		
		if (lv != null) {
			// A ColorDrawable with color 0 is fully transparent, so pressed rows show no
			// highlight.
			lv.setSelector(new ColorDrawable(0));
			lv.setDivider(this.getResources().getDrawable(R.drawable.divider_pop_list));
			// Scaled and truncated to whole pixels: with mFactorSW 1.5 the divider is 6 px.
			lv.setDividerHeight((int)(4 * mFactorSW));
			
			listFllp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.TOP);
			
			// Margins follow the screen factor: with mFactorSW 2 they are 68, 32, 60 and 114 px.
			listFllp.setMargins(
					(int)(34 * mFactorSW),
					(int)(16 * mFactorSW),
					(int)(30 * mFactorSW),
					(int)(57 * mFactorSW));
			
			// The whole pull-to-refresh wrapper is added, not only its inner list, so the refresh
			// header stays with it.
			body.addView(floatButton, 
					listFllp);
		}
		return body;
	}
	
	@Override
	public void initList(ListView listView, Bundle b) {
		
		cacheManager = ImageCacheManager.getInstance();
		
		if (b != null) {
			fromProfile = b.getBoolean("ba_from_profile", false);
		}
		
		if (fromProfile) {
			// Zero animation resources disable the transition when the screen is opened from the
			// profile.
			this.overridePendingTransition(0, 0);
		}		
		
        // 빈화면
        RelativeLayout emptyView = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden; once setEmptyView is called, ListView shows it only while the adapter is
        // empty.
        emptyView.setVisibility(View.GONE);
        // Must run before the visibility calls below, because it assigns listEmptyViewIcon and
        // listEmptyViewMessage.
        fitLayoutEmptyView(emptyView);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        // The empty view is added to the list's parent first, because setEmptyView only toggles
        // the visibility of a view that is already in the hierarchy.
        listView.setEmptyView(emptyView);
                        
		setBackgroundColor(0xffa8efff);

		// Kept invisible until the first successful response, so the "no news" message does not
		// appear while loading.
		listEmptyViewIcon.setVisibility(View.INVISIBLE);
		listEmptyViewMessage.setVisibility(View.INVISIBLE);
		
		// true means a loading indicator is shown and failures produce a dialog.
		fetchNewsList(true);
		target_contest_entryid = 0;
		target_contest_userid = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Buttons are enabled again whenever the screen returns to the foreground.
		setButtonEnable(true);
	}

	private boolean buttonEnable = true;
	
	public boolean isButtonEnable() {
		return buttonEnable;
	}

	/**
	 * 템플릿에서 버튼을 눌러도 된다면 true, 눌러서는 안된다면 false
	 * @param buttonEnable
	 */
	public void setButtonEnable(boolean buttonEnable) {
		this.buttonEnable = buttonEnable;
	}

	/**
	 * isReloadForm is true for the first load and for reloads after a result; false for
	 * pull-to-refresh, which shows no loading indicator and no error dialog.
	 */
	private void fetchNewsList(final boolean isReloadForm) {
		
		DebugManager.printLog("------------- mynews fetchNewsList ---------------");
		
		TimelineThread timelinThread = new TimelineThread("/rpc/social/timeline");
		
		timelinThread.addParam("rowcnt", ROWCNT);
		timelinThread.addParam("rowno", 0);
		timelinThread.addParam("order", "desc");
		timelinThread.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				// Called before the success check so that the indicator is hidden on both paths.
				showLoading(false, ""); 
				
				DebugManager.printObject(result, new String[]{"---------- mynews list result ----------"});
				
				if (result.success) {						
					
					timelineModel = (TimelineM.TimelineList) result.getResultData();
					
					if (timelineModel != null && timelineModel.timelineList != null)
					{
						// When the response has rowno above zero, a placeholder Thread flagged
						// ui_loader is appended as the last row for the adapter.
						if (timelineModel.rowno > 0)
						{
							TimelineM.Thread timeline = new TimelineM.Thread();
							timeline.ui_loader = true;
							timelineModel.timelineList.add(timeline);
						}
					}
					
					// View changes are posted with runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listEmptyViewIcon.setVisibility(View.VISIBLE);
							listEmptyViewMessage.setVisibility(View.VISIBLE);
							
							// A new adapter is created on each fetch instead of updating the old
							// one.
							setNewListData(new MynewsAdapter(getActivity(), timelineModel, cacheManager, MynewsHandler.this));
							
							onRefreshComplete();
						}
					});										

				} else {
					
					// Only non-pull loads report errors; a failed pull just stops the refresh
					// spinner below.
					if (isReloadForm) {
	                    runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						});
					}
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onRefreshComplete();
						}
					});

				}
			}
		});
		timelinThread.start();
		
		if (isReloadForm) {
			showLoading(true, "");
		}
		
	}

	private int target_contest_entryid = 0;
	private int target_contest_userid = 0;
	
	/**
	 * Only stores the ids; nothing is fetched or opened here.
	 */
	public void gotoContestFromMyNews(int entryid, int userid) {
		DebugManager.printLog("------------- gotoContestFromMyNews　entryid=" + entryid + " userid=" + userid + " --------------");
		target_contest_entryid = entryid;
		target_contest_userid = userid;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 5001 is only logged; an OK result for any other request code reloads the list
		// with a loading indicator.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case 5001:
				DebugManager.printLog("juniverse", "MynewsHandler.onActivityResult " + requestCode + ", " + resultCode + ", " + data);
				break;

			/*
			 * コンテストリクエストではない場合
			 */
			default:
				fetchNewsList(true);
				break;
			}
		}
		
		// 프로필화면에서 나갔을 때 다시 넘겨주기
		if (resultCode == AbsoluteActivity.PROFILE_EXIT_RESULTCODE) {
			setResult(AbsoluteActivity.PROFILE_EXIT_RESULTCODE);
			finish();
			return true;
		}
		return false;
	}
	
	private boolean bgmPopped;
	@Override
	public void finalize() {
		// Leaving this screen pops the current background music and resets the director's current
		// tab to 0. The garbage collector calls this again at some later time, so only the first
		// call does so.
		if(!bgmPopped){
			bgmPopped = true;
			SoundEffectManager.getInstance().popBgm();
			PocketColonyDirector.getInstance().setCurrentTab(0);
		}
	}
	
	@Override
	public void onPullListRefresh() {
		fetchNewsList(false);
	}
	
	/**
	 * Resizes the empty-state icon and message by mFactorSW; both views must have LinearLayout
	 * params, or the casts throw. With a factor of 1 the icon is 215x216 px and the text is 23 px.
	 */
	void fitLayoutEmptyView(View _layout) {

		listEmptyViewIcon =(ImageView)_layout.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams)listEmptyViewIcon.getLayoutParams();
		lllp.width = (int)(215 * mFactorSW);
		lllp.height = (int)(216 * mFactorSW);
		listEmptyViewIcon.setLayoutParams(lllp);
		
		listEmptyViewMessage =(TextView)_layout.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40 * mFactorSW),
				(int)(40 * mFactorSW),
				(int)(40 * mFactorSW),
				0);
		listEmptyViewMessage.setLayoutParams(lllp);
		// The size is given in raw pixels because the scaling is already applied.
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23 * mFactorSW));
		listEmptyViewMessage.setText(R.string.i_list_emp_mynews_none);
		listEmptyViewMessage.setGravity(Gravity.LEFT);
		
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... params) {
	}

	/**
	 * No header view is supplied; footer, top and bottom below also return null.
	 */
	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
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

	@Override
	public boolean handleButtons(View button) {
		// Returns false for every button, so none is handled here.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

}
