/*
 * Backs a list of timeline entries, drawing one row per entry and marking rows whose ct is newer
 * than a check time stored in preferences. The list's last entry can be a loader row; drawing it
 * fetches the next page of 20, appends it, and adds a fresh loader row while the server reports
 * more. Tapping a data row asks the server for the thread detail and opens it in
 * CommonListActivity, or shows a deleted-thread notice. The article list, the isLoadingNextPage
 * flag and the handler's button-enable flag are shared between getView and the network callbacks,
 * which post their changes back to the UI thread.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.MynewsHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.service.social.MyBbsM;
import kr.elbeza.minime.service.social.MyBbsThread;
import kr.elbeza.minime.service.social.TimelineM;
import kr.elbeza.minime.service.social.TimelineThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.TimeUtil;

/**
 * Row sizes come from a 640-pixel-wide design scaled to the screen, and each inflated row is
 * scaled once in changeLayoutFit.
 */
public class MynewsAdapter extends BaseAdapter {

	/**
	 * Set under the adapter's monitor when the loader row starts a request and cleared on the UI
	 * thread when the reply arrives, so repeated draws of the loader row start only one request.
	 */
	private boolean isLoadingNextPage;

	/**
	 * Read once from the preference in the constructor and never raised afterwards, so rows stay
	 * marked new for this adapter's whole life even after the preference moves past them.
	 */
	private long chkTime = 0;
	/**
	 * Highest ct written to the preference by this adapter, so the preference is written only when
	 * a larger ct is drawn. With chkTime 100 and rows ct 150 then 120, both rows show the new mark
	 * and only 150 is saved.
	 */
	private long savedChkTime = 0;
	/**
	 * System time times 1000, passed with each item's ct to TimeUtil.getDateStr; refreshed in
	 * notifyDataSetChanged.
	 */
	private long now;

	private Activity					activity;
	private LayoutInflater				inflater;
	private FrameLayout.LayoutParams	fllp;
	private LinearLayout.LayoutParams	lllp;
	/**
	 * iv, ll, tv, fllp and lllp are scratch references reused by getView and changeLayoutFit; they
	 * hold no per-row state between calls.
	 */
	private ImageView					iv;
	private LinearLayout				ll;
	private TextView					tv;
	private Resources					resources;

	private MynewsHandler handler;
	private ImageCacheManager			cacheManager;
	private TimelineM.TimelineList		article;

	/**
	 * Screen width divided by 640. On a 1080-pixel screen it is 1.6875, so a 149-unit height
	 * becomes 251 pixels.
	 */
	private	double	SCR_WIDTH		= 0;

	public MynewsAdapter(Activity activity, TimelineM.TimelineList article, ImageCacheManager cacheManager, MynewsHandler handler){
		this.inflater		= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity		= activity;
		this.cacheManager	= cacheManager;
		this.article		= article;
		this.handler		= handler;
		this.resources		= activity.getResources();
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		SCR_WIDTH			= PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640.0;

		// When the key is absent, 0 is stored so later reads find it; chkTime then stays 0 and
		// every row with a positive ct is marked new.
		if(ResourcesUtil.isContainPreference("pk_mynews_chktime")) {
			chkTime = ResourcesUtil.loadLongPreference("pk_mynews_chktime");
		} else {
			ResourcesUtil.saveLongPreference("pk_mynews_chktime", chkTime);
		}
	}

	@Override
	public int getCount() {
		// The count includes the trailing loader row when one is present.
		if(article == null || article.timelineList == null || article.timelineList.size() == 0)
			return 0;

		return article.timelineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for an empty list or a position past the end.
		if(article == null || article.timelineList == null || article.timelineList.size() == 0 || article.timelineList.size() <= position){
			return null;
		}

		return article.timelineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		if(article == null || article.timelineList == null || article.timelineList.size() == 0)
			return 0;

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows are scaled; recycled rows keep the layout params set when
		// they were first inflated.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.itm_mynews, parent, false);
			changeLayoutFit(convertView);
		}

		final TimelineM.Thread item = (TimelineM.Thread)getItem(position);

		if(item == null){
			return null;
		} else if(item.ui_loader == true){
			// The flag is checked and set under one lock, so a second draw while the request is
			// pending returns the loading row without starting another request.
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data)			.setVisibility(View.GONE);
				convertView.findViewById(R.id.i_img_new)			.setVisibility(View.GONE);
				convertView.findViewById(R.id.i_img_friend)			.setVisibility(View.GONE);
				convertView.findViewById(R.id.i_img_styleGrade)		.setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading)		.setVisibility(View.VISIBLE);

				if(isLoadingNextPage){
					return convertView;
				}

				isLoadingNextPage = true;
			}

			// Asks for 20 entries starting at article.rowno, newest first.
			TimelineThread thread = new TimelineThread("/rpc/social/timeline");
			thread.addParam("rowcnt", 20);
			thread.addParam("rowno", article.rowno);
			thread.addParam("order", "desc");

			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// Common reply data is processed before the UI update is posted.
					PocketColonyDirector.getInstance().processCommonData(result);

					// The completion listener may run off the UI thread, so the list change and the
					// adapter change are posted to it.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cleared with the list change, so the old loader row cannot start the same page again.
							synchronized (MynewsAdapter.this) {
								isLoadingNextPage = false;
							}

							if(article == null || article.timelineList == null || article.timelineList.size() < 1)
								return;

							// Drops the last entry, the loader row that started this request; this
							// happens on failure too, so a failed page leaves no loader row and
							// paging stops.
							article.timelineList.remove(article.timelineList.size() - 1);

							if(result.success){

								TimelineM.TimelineList list = (TimelineM.TimelineList)result.getResultData();

								// An empty or missing page adds nothing and no new loader row,
								// which also ends paging.
								if(list != null && list.timelineList != null && list.timelineList.size() > 0){
									article.timelineList.addAll(list.timelineList);

									// A loader row is appended only when the reply's rowno is
									// above 0, and that rowno becomes the next request's start. A
									// reply with rowno 40 gives a new loader row and a next
									// request with rowno 40.
									if(article != null && article.timelineList != null && list.rowno > 0){
										TimelineM.Thread dummy = new TimelineM.Thread();
										dummy.ui_loader = true;

										article.timelineList.add(dummy);
										article.rowno = list.rowno;
									}
								}

								notifyDataSetChanged();
							} else {
								// Refreshes first so the removed loader row disappears, then shows
								// the error only while the activity is still running.
								notifyDataSetChanged();

								if(!activity.isFinishing())
									activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}
						}
					});
				}// end method
			});

			thread.start();

		} else {
			// UIへの適用
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
			iv = (ImageView) convertView.findViewById(R.id.i_img_new);
			// Every branch below sets visibility explicitly, because a recycled row would
			// otherwise keep the previous entry's badges.
			if(item.ct > chkTime){
				iv.setVisibility(View.VISIBLE);

				if(item.ct > savedChkTime){
					ResourcesUtil.saveLongPreference("pk_mynews_chktime", item.ct);
					savedChkTime = item.ct;
				}

			} else {
				iv.setVisibility(View.GONE);
			}

			iv = (ImageView)convertView.findViewById(R.id.i_img_body);
			// The user's own row loads the profile image through getMyProfileImage; other users'
			// images are loaded from the URL built for their mid.
			if(item.mid == PocketColonyDirector.getInstance().getMyMid() ){
				cacheManager.getMyProfileImage(activity, "body_thumb", iv);
			} else {
				cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(item.mid, "body_thumb"), iv);
			}

			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			iv = (ImageView)convertView.findViewById(R.id.i_img_friend);

			if(item.friend){
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}

			iv = (ImageView)convertView.findViewById(R.id.i_img_styleGrade);

			if(item.styleGradeFrameInfo != null) {
				if(item.styleGradeFrameInfo.useFrame) {
					iv.setVisibility(View.VISIBLE);

					String frameImageName;
					if(TextUtils.isEmpty(item.styleGradeFrameInfo.frameImageName)) {
						frameImageName = "frame_0@2x.png";
						cacheManager.findFromLocal(activity, "kr/images/common/icons/" + frameImageName, iv, false);
					} else {
						frameImageName = item.styleGradeFrameInfo.frameImageName + "@2x.png";
						cacheManager.findFromLocal(activity, "kr/images/common/icons/" + frameImageName, iv, false);
					}
				}
				else {
					iv.setVisibility(View.GONE);
				}
			}
			else {
				iv.setVisibility(View.GONE);
			}

			TextView nickTv = ((TextView)convertView.findViewById(R.id.i_txt_nickname));
			nickTv.setText(FbUtil.getUINickname(item));
			// star sign icons are consecutive drawable ids offset by the sign id
			Drawable drawable = activity.getResources().getDrawable(item.starsignid + R.drawable.ico_const_small_00);
			// 52 units on the 640-wide design, worked out from getDisplayMetrics(null) instead of
			// SCR_WIDTH. On a 720-pixel screen this is 58.5, truncated to 58.
			final int ICON_H = (int)(52.0 * (PC_Variables.getDisplayMetrics(null).screenWidth / 640f));
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set
			// first.
			drawable.setBounds(0, 0, ICON_H, ICON_H);
			nickTv.setCompoundDrawables(drawable, null, null, null);

			((TextView)convertView.findViewById(R.id.l_txt_hint))		.setText(item.messageText );
			((TextView)convertView.findViewById(R.id.l_txt_date))		.setText(TimeUtil.getDateStr(now, item.ct ));
			((TextView)convertView.findViewById(R.id.l_txt_ctext))	.setText(item.title);

			convertView.setId(position);
			// The handler's button flag serves as a one-tap lock: it is cleared here and restored
			// by this adapter only when the detail cannot be opened.
			convertView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(handler.isButtonEnable()){
							handler.setButtonEnable(false);

							// Both branches make the same call; checkTitleExist routes by type.
							if("MP".equals(item.type) || "MC".equals(item.type)){
								checkTitleExist(item, item.type);
							} else {
								checkTitleExist(item, item.type);
							}
						}
					}
				});


		}

		return convertView;
	}

	/**
	 * Only swaps the list; notifyDataSetChanged must be called afterwards for the rows to redraw.
	 */
	public void setArticle(TimelineM.TimelineList list) {
		article = list;
	}

	@Override
	public void notifyDataSetChanged() {
		// Refreshing now before the base call makes every redrawn row's date relative to the
		// moment of the refresh.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;
		super.notifyDataSetChanged();
	}

	/** 存在確認 */
	public void checkTitleExist(final TimelineM.Thread item, final String type)
	{
		if(type == null)
			return;

		// Types MP and MC go to the personal-board lookup; every other non-null type goes to the
		// general board lookup.
		if("MP".equals(type) || "MC".equals(type))
			checkTitleExistMine(item, type);
		else
			checkTitleExistAll(item, type);
	}

	/** 存在確認 */
	public void checkTitleExistMine(final TimelineM.Thread item, final String type){

		// Index 3 of keyList supplies omid and index 1 supplies tno, so fewer than four keys
		// cancels the lookup and releases the tap lock.
		if(item == null || item.keyList == null || item.keyList.size() < 4) {
			handler.setButtonEnable(true);
			return;
		}

		MyBbsThread thread = new MyBbsThread("/rpc/social/mybbs/thread/detail");
		thread.addParam("omid", item.keyList.get(3));
		thread.addParam("tno", item.keyList.get(1));

		thread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				activity.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {

								// On success the detail opens as a MYZIP_COMMENTS_LIST screen
								// under request code 5001; the tap lock is left cleared.
								if(result.success){
											MyBbsM.ThreadDetail tlist = (MyBbsM.ThreadDetail)result.getResultData();

											Intent intent = new Intent(activity, CommonListActivity.class);
											intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYZIP_COMMENTS_LIST);
											intent.putExtra("INTENTTYPE", false);
											intent.putExtra("MYBBSLIST", tlist);
											activity.startActivityForResult(intent, 5001);

								} else {
									Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.m_board_deleted_thread));
									// userdata marks the notice as a deleted-thread notice, so it
									// can be told apart from other notifications.
									bundle.putInt("userdata", AbstractCommonDialog.DID_BOARD_DELETED_THREAD);

									if(!activity.isFinishing())
										activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

									handler.setButtonEnable(true);
								}

							}
						}
				);

			}// end method
		});

		thread.start();
	}

	/** 存在確認 */
	public void checkTitleExistAll(final TimelineM.Thread item, final String type){

		// Index 4 of keyList supplies catid and index 1 supplies tno, so at least five keys are
		// needed.
		if(item == null || item.keyList == null || item.keyList.size() < 5) {
			handler.setButtonEnable(true);
			return;
		}

		BbsThread thread = new BbsThread("/rpc/social/bbs/thread/detail");
		thread.addParam("catid", item.keyList.get(4));
		thread.addParam("tno", item.keyList.get(1));

		thread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				activity.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {

								// On success the detail opens as a BOARDSUB_COMMENTS_LIST screen
								// under request code 5001; failure shows the same deleted-thread
								// notice as the personal-board path.
								if(result.success){
											BbsM.ThreadDetail tlist = (BbsM.ThreadDetail)result.getResultData();

											Intent intent = new Intent(activity, CommonListActivity.class);
											intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
											intent.putExtra("INTENTTYPE", false);
											intent.putExtra("BBS", tlist);
											activity.startActivityForResult(intent, 5001);

								} else {
									Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.m_board_deleted_thread));
									bundle.putInt("userdata", AbstractCommonDialog.DID_BOARD_DELETED_THREAD);

									if(!activity.isFinishing())
										activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

									handler.setButtonEnable(true);
								}

							}
						}
				);

			}// end method
		});

		thread.start();
	}

	/**
	 * Scales each child of a freshly inflated row by SCR_WIDTH. The casts expect FrameLayout or
	 * LinearLayout params to match each view's parent in itm_mynews, and a mismatch throws
	 * ClassCastException.
	 */
	private void changeLayoutFit(View convertView) {
		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// A 149-unit row at SCR_WIDTH 1.125 (720-pixel screen) is 167 pixels high.
		fllp.height = (int) (SCR_WIDTH * 149);
		fllp.setMargins((int) (SCR_WIDTH * 2), 0, (int) (SCR_WIDTH * 5), 0);
		ll.setLayoutParams(fllp);

		iv = (ImageView) convertView.findViewById(R.id.i_img_body);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 114);
		fllp.height = (int) (SCR_WIDTH * 114);
		iv.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 52);
		lllp.setMargins((int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 0), 0, 0);
		tv.setLayoutParams(lllp);
		// Text sizes are given in raw pixels, so they scale with screen width rather than with the
		// user's font setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));

		iv = (ImageView) convertView.findViewById(R.id.i_img_styleGrade);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 58);
		fllp.height = (int) (SCR_WIDTH * 61);
		iv.setLayoutParams(fllp);

		tv = (TextView) convertView.findViewById(R.id.l_txt_ctext);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 34);
		lllp.setMargins((int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 1), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));

		tv = (TextView) convertView.findViewById(R.id.l_txt_hint);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 28);
		lllp.setMargins((int) (SCR_WIDTH * 15), (int) (SCR_WIDTH * 10), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 20));

		tv = (TextView) convertView.findViewById(R.id.l_txt_date);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// Only the right margin is changed; the date view keeps its layout width and height.
		lllp.rightMargin = (int) (SCR_WIDTH * 11);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 24));

		// The arrow sits 64 units from the top, placing it within the 149-unit row.
		iv = (ImageView) convertView.findViewById(R.id.btn_popup_yazirushi);
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 23);
		lllp.height = (int) (SCR_WIDTH * 36);
		lllp.topMargin = (int) (SCR_WIDTH * 64);
		iv.setLayoutParams(lllp);

		iv = (ImageView) convertView.findViewById(R.id.i_img_new);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 70);
		fllp.height = (int) (SCR_WIDTH * 70);
		iv.setLayoutParams(fllp);

		iv = (ImageView) convertView.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (SCR_WIDTH * 30);
		fllp.height = (int) (SCR_WIDTH * 34);
		// The friend badge is offset 100 units down and 4 across, inside the row area.
		fllp.setMargins((int) (SCR_WIDTH * 4), (int) (SCR_WIDTH * 100), 0, 0);
		iv.setLayoutParams(fllp);

		ll = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// The loading row has the same 149-unit height as a data row, so swapping between them
		// keeps the list height steady.
		fllp.height = (int) (SCR_WIDTH * 149);
		fllp.setMargins((int) (SCR_WIDTH * 2), 0, (int) (SCR_WIDTH * 2), 0);
		ll.setLayoutParams(fllp);

		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
		lllp = (LinearLayout.LayoutParams) progress.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 30);
		lllp.height = (int) (SCR_WIDTH * 30);
		lllp.leftMargin = (int) (SCR_WIDTH * 24);
		progress.setLayoutParams(lllp);

		tv = (TextView) convertView.findViewById(R.id.progress_text);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// The progress label gets a fixed 200 by 80 unit box, with the same left margin as the
		// progress bar.
		lllp.width = (int) (SCR_WIDTH * 200);
		lllp.height = (int) (SCR_WIDTH * 80);
		lllp.leftMargin = (int) (SCR_WIDTH * 24);

		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 28));
	}

}
