/*
 * Shows a list of visitor entries: profile picture, nickname with a star-sign icon, action label,
 * relative or absolute date, harvest icon and visit button. The data comes from a
 * VisitorlistM.VisitorList whose last element may be a loader entry. When getView reaches that
 * entry, it starts a VisitorlistThread that fetches the next 20 rows from visitors.rowno. The
 * completion callback works on the UI thread: it removes the loader, appends the rows, adds a
 * loader back when the response's rowno is positive, saves the new rowno and today's count, and
 * refreshes. The isLoadingNext flag, guarded by the adapter's lock, keeps a single request in
 * flight. Row sizes are set in 640-wide units by changeLayoutFit, once per newly inflated row.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.VisitorListHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.social.VisitorlistM;
import kr.elbeza.minime.service.social.VisitorlistThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.view.PortraitView;

public class VisitorListAdapter extends BaseAdapter {
	public static final int DEFAULT_ICON_SIZE = 64;
	public static final int DEFAULT_ICON_VIEW_SIZE = 45;
	/**
	 * Despite the name, this holds the scale factor (screen width / 640), e.g. 1.125 on a
	 * 720-pixel screen.
	 */
	private double SCR_WIDTH = 0;

	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Scratch fields reused by changeLayoutFit and getView; they only ever refer to the last view
	 * touched and carry no per-row state.
	 */
	private LinearLayout.LayoutParams lllp;
	private ImageCacheManager cacheManager;
	private VisitorlistM.VisitorList visitors;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout ll;
	private TextView tv;
	private Button btn;
	private FrameLayout fl;
	private ImageView iv;
	/**
	 * Action labels, indexed by each entry's type value.
	 */
	public String[] actionNames;
	private VisitorListHandler handler;
	/**
	 * Captured once at construction, so relative times are measured from when the adapter was
	 * created, not from when a row is drawn.
	 */
	public long now;

	/**
	 * Single-flight guard for next-page requests; set in getView and cleared in the request
	 * callback, both under the adapter's lock.
	 */
	private boolean isLoadingNext;

	public VisitorListAdapter(Activity activity, VisitorlistM.VisitorList list, ImageCacheManager cacheManager,
			VisitorListHandler handler) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cacheManager = cacheManager;
		visitors = list;

		isLoadingNext = false;
		now = System.currentTimeMillis();
		// The activity's resources supply the label array; the scale factor comes from the
		// activity's display metrics.
		actionNames = this.activity.getResources().getStringArray(R.array.a_visitor_action);
		this.handler = handler;
		double screenWidth = PC_Variables.getDisplayMetrics(this.activity).screenWidth;
		SCR_WIDTH = screenWidth / 640.0;
	}

	@Override
	public int getCount() {
		return visitors != null && visitors.visitorList != null && visitors.visitorList.size() != 0 ? visitors.visitorList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return visitors != null && visitors.visitorList != null && visitors.visitorList.size() != 0 ? visitors.visitorList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 when the list is empty; otherwise the position itself.
		return visitors != null && visitors.visitorList != null && visitors.visitorList.size() != 0 ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_helper_list, null);
			// Sizing happens only for freshly inflated rows; recycled rows keep it, and child
			// views are looked up again on every bind.
			changeLayoutFit(convertView);
		}

		// getView is only called for positions below getCount, so getItem does not return null
		// here.
		final VisitorlistM.Thread thread = (VisitorlistM.Thread) getItem(position);
		boolean isLoading = thread.ui_loader;

		if (isLoading) {
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

				// Another row already started the request; just show the spinner.
				if (isLoadingNext) {
					return convertView;
				} else {
					isLoadingNext = true;
				}
			}

			// Requests 20 rows in descending order, starting from the cursor saved from the
			// previous response.
			VisitorlistThread nextPageThread = new VisitorlistThread("/rpc/social/visitorlist");
			nextPageThread.addParam("rowcnt", 20);
			nextPageThread.addParam("rowno", visitors.rowno);
			nextPageThread.addParam("order", "desc");
			int myMid = PocketColonyDirector.getInstance().getMyMid();
			// The static isMineVisit flag selects the user's own member id or the currently shown
			// room's id as the list owner.
			int receiveMid = VisitorListHandler.isMineVisit ? myMid : PocketColonyDirector.getInstance()
					.getRoomMid();
			nextPageThread.addParam("omid", receiveMid);
			nextPageThread.setCompleteListener(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction(final JsonResultModel result) {
					// Shared response data is processed on the worker thread, before the list work
					// is posted to the UI thread.
					PocketColonyDirector.getInstance().processCommonData(result);

					// The list is changed and refreshed on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (VisitorListAdapter.this) {
								isLoadingNext = false;
							}

							// Removes the loader entry that triggered this request; the list is
							// mutated only on the UI thread.
							visitors.visitorList.remove(visitors.visitorList.size() - 1);

							if (result.success) {
								VisitorlistM.VisitorList visitorResultList = (VisitorlistM.VisitorList) result.getResultData();

								// Only non-empty results are appended, so an empty success adds no
								// loader and paging stops.
								if (visitorResultList != null && visitorResultList.visitorList != null
										&& visitorResultList.visitorList.size() > 0) {
									visitors.visitorList.addAll(visitorResultList.visitorList);

									// check has next page
									if (visitors != null && visitors.visitorList != null && visitorResultList.rowno > 0) {
										VisitorlistM.Thread loaderVisitor = new VisitorlistM.Thread();
										loaderVisitor.ui_loader = true;
										visitors.visitorList.add(loaderVisitor);
									}
								}
								// The cursor and today's count are saved even when the page was
								// empty.
								if (visitorResultList != null) {
									visitors.rowno = visitorResultList.rowno;
									visitors.todayVisitorCount = visitorResultList.todayVisitorCount;
								}

							} else {
								// On failure, the loader is already removed, so scrolling will not
								// retry; an error dialog is shown unless the activity is closing.
								if (!activity.isFinishing()) {
									// notification dialog id
									activity.showDialog(
											AbstractCommonDialog.DID_NOTIFICATION,
											NotificationDialog
													.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
								}
							}
							// Runs on every outcome, so the removed loader disappears from the
							// screen.
							notifyDataSetChanged();
						}
					});
				}
			});

			// The row keeps showing the spinner until the callback refreshes the list.
			nextPageThread.start();
			return convertView;
		}
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);

		PortraitView profileView = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		PortraitView profileViewFB = (PortraitView) convertView.findViewById(R.id.i_img_profile_fb);

		// The external profile picture is used only when fpopen is set and fbid is present. Each
		// branch hides the other portrait view so a recycled row never shows both.
		if (thread.fpopen && thread.fbid != null) {
			String fbId = thread.fbid;
			cacheManager.getFromUrl(activity, ProfileImgUtil.getProfilePicFBUrl(fbId, "normal"),
					profileViewFB.getPortraitImageView());
			profileViewFB.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The friend marker is shown when status equals "friend".
			profileViewFB.setFriend("friend".equals(thread.status));
			profileViewFB.setVisibility(View.VISIBLE);
			profileView.setVisibility(View.GONE);
		} else {
			cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(thread.targetMid),
					profileView.getPortraitImageView());
			profileView.setFriend("friend".equals(thread.status));
			profileViewFB.setVisibility(View.GONE);
			profileView.setVisibility(View.VISIBLE);
		}

		TextView tvNickname = (TextView) convertView.findViewById(R.id.i_txt_nickname);
		tvNickname.setText(FbUtil.getUINickname(thread));
		// star sign icons are consecutive drawable resources
		Drawable icoNickname = activity.getResources().getDrawable(thread.targetStarSignid + R.drawable.ico_const_small_00);
		// The icon is 52 units wide; at 1080 pixels, (int)(1.6875 * 52) = 87 px square.
		int iSize = (int) ((double) (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f) * 52.0);
		icoNickname.setBounds(0, 0, iSize, iSize);
		tvNickname.setCompoundDrawables(icoNickname, null, null, null);

		TimeUtil.TimeAgo timeAgo = TimeUtil.getTimeAgo(now, thread.actiondate);

		// FAR times show an absolute date such as 2/05/14 in yyyy/MM/dd form; nearer times show
		// the relative string.
		if (timeAgo.type == TimeUtil.TimeAgo.TimeAgoType.FAR) {
			TextView tvDate = (TextView) convertView.findViewById(R.id.i_txt_date);
			tvDate.setText(DateFormat.format("yyyy/MM/dd", thread.actiondate));
		} else {
			TextView tvDate = (TextView) convertView.findViewById(R.id.i_txt_date);
			tvDate.setText(TimeUtil.getDateStr(timeAgo));
		}
		TextView tvAction = (TextView) convertView.findViewById(R.id.i_txt_action);
		// A type outside the array's range would throw.
		tvAction.setText(actionNames[thread.type]);
		iv = (ImageView) convertView.findViewById(R.id.ico_harvest);
		// The harvest icon is visible only when treefood is set.
		iv.setVisibility(thread.treefood ? View.VISIBLE : View.GONE);

		profileView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both portrait views do the same thing: set the current tab and open the profile
				// dialog for targetMid.
				PocketColonyDirector.getInstance().setCurrentTab(37712);
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(thread.targetMid, false);
			}
		});

		profileViewFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PocketColonyDirector.getInstance().setCurrentTab(37712);
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(thread.targetMid, false);
			}
		});

		convertView.findViewById(R.id.i_btn_visit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visit button hands the visited member's id and nickname to the handler.
				handler.goToOtherUserPlanet(thread.targetMid, thread.targetNickname);
			}
		});

		return convertView;
	}

	/**
	 * The data and loading layouts get the same height (111 units) and margins, so the loader row
	 * matches a data row; at 640 pixels the height is 111 px.
	 */
	private void changeLayoutFit(View v) {

		ll = (LinearLayout) v.findViewById(R.id.i_lay_data);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.height = (int) (111 * SCR_WIDTH);
		fllp.setMargins((int) (15 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (15 * SCR_WIDTH),
				(int) (10 * SCR_WIDTH));
		ll.setLayoutParams(fllp);
		LinearLayout loading = (LinearLayout) v.findViewById(R.id.i_lay_loading);
		FrameLayout.LayoutParams loadingP = (FrameLayout.LayoutParams) loading.getLayoutParams();
		loadingP.height = (int) (111 * SCR_WIDTH);
		loadingP.setMargins((int) (15 * SCR_WIDTH), (int) (10 * SCR_WIDTH), (int) (15 * SCR_WIDTH),
				(int) (10 * SCR_WIDTH));
		loading.setLayoutParams(loadingP);

		PortraitView profileView = (PortraitView) v.findViewById(R.id.i_img_profile);
		lllp = (LinearLayout.LayoutParams) profileView.getLayoutParams();
		// Both portrait views are sized identically, so switching between them does not shift the
		// row.
		lllp.width = (int) (86 * SCR_WIDTH);
		lllp.height = (int) (86 * SCR_WIDTH);
		lllp.setMargins(0, (int) (3 * SCR_WIDTH), 0, (int) (3 * SCR_WIDTH));
		profileView.setLayoutParams(lllp);

		PortraitView profileViewFB = (PortraitView) v.findViewById(R.id.i_img_profile_fb);
		lllp = (LinearLayout.LayoutParams) profileViewFB.getLayoutParams();
		lllp.width = (int) (86 * SCR_WIDTH);
		lllp.height = (int) (86 * SCR_WIDTH);
		lllp.setMargins(0, (int) (3 * SCR_WIDTH), 0, (int) (3 * SCR_WIDTH));
		profileViewFB.setLayoutParams(lllp);

		tv = (TextView) v.findViewById(R.id.i_txt_nickname);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (260 * SCR_WIDTH);
		lllp.height = (int) (48 * SCR_WIDTH);
		lllp.setMargins((int) (18 * SCR_WIDTH), 0, 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * SCR_WIDTH));

		tv = (TextView) v.findViewById(R.id.i_txt_action);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.width = (int) (138 * SCR_WIDTH);
		lllp.height = (int) (38 * SCR_WIDTH);
		lllp.setMargins((int) (18 * SCR_WIDTH), (int) (6 * SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * SCR_WIDTH));

		tv = (TextView) v.findViewById(R.id.i_txt_date);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// For the date text, only the right margin and font size are changed; its XML width and
		// height stay.
		lllp.rightMargin = (int) (11 * SCR_WIDTH);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * SCR_WIDTH));

		// The frame holds the 70x78 visit button and the 44x44 harvest icon layered inside its
		// 78x104 area.
		fl = (FrameLayout) v.findViewById(R.id.i_lay_btn);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.width = (int) (78 * SCR_WIDTH);
		lllp.height = (int) (104 * SCR_WIDTH);
		lllp.leftMargin = (int) (7 * SCR_WIDTH);
		lllp.rightMargin = (int) (13 * SCR_WIDTH);
		fl.setLayoutParams(lllp);

		btn = (Button) v.findViewById(R.id.i_btn_visit);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (70 * SCR_WIDTH);
		fllp.height = (int) (78 * SCR_WIDTH);
		btn.setLayoutParams(fllp);

		iv = (ImageView) v.findViewById(R.id.ico_harvest);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (44 * SCR_WIDTH);
		fllp.height = (int) (44 * SCR_WIDTH);
		iv.setLayoutParams(fllp);

	}

}
