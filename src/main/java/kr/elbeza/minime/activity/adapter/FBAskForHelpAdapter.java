/*
 * Adapter for a list of friends who can be asked for help, with a loading row that fetches the
 * next page. A row whose request time has passed shows a checkbox; otherwise it shows the time
 * left. When the loading row is drawn, loadNextPage asks the activity for the page at
 * friendsList.rowno, and listPageLoader swaps that row for the new friends and a fresh loading
 * row. Ticks are kept on each FBFriend in getSticked, so they survive view recycling, and each tap
 * updates the activity's button through haveSticked.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.FBAskForHelpActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.facebook.FBHelpTargetM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

public class FBAskForHelpAdapter extends BaseAdapter {

	protected LayoutInflater inflater;

	/**
	 * Scale factor against a 640 px wide design, set in the constructor; every pixel size in
	 * fitViewLayout is multiplied by it.
	 */
	private double SCR_WIDTH = 0;
	protected ArrayList<String> checkList = new ArrayList<String>();

	protected FBHelpTargetM friendsList;
	protected ImageCacheManager cacheManager;

	protected Activity activity;
	/**
	 * Guarded by this adapter's monitor: set in getView and cleared in listPageLoader, so only one
	 * page request is outstanding at a time.
	 */
	protected boolean isLoadingNextPage;

	public ImageView imageViewSpecial = null;

	protected FriendsListHandler listHandler;

	/**
	 * When false, rows get no click listener and the checkboxes cannot be toggled.
	 */
	protected boolean sendRequestFB;

	public FBAskForHelpAdapter(Activity activity, FBHelpTargetM info,
			ImageCacheManager cacheManager, AbstractBaseListUIHandler handler,
			boolean sendRequestFB, FBAskForHelpActivity handler2,
			ImageView imageViewSpecial) {
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = info;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = (FriendsListHandler) handler;
		this.sendRequestFB = sendRequestFB;
		this.imageViewSpecial = imageViewSpecial;
		// For example, a 1080 px wide screen gives 1080 / 640.0 = 1.6875, so a 109 px design
		// height becomes 183 px.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
		this.handler = handler2;
	}

	private static final int TYPE_MAX_COUNT = 2;
	private LinearLayout ll;
	private FrameLayout fl;
	private RelativeLayout rl;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private Button btn;
	private TextView tv;
	private FBAskForHelpActivity handler;

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		// The count includes the trailing loading row when one is present.
		if (friendsList == null || friendsList.fblist == null
				|| friendsList.fblist.size() == 0)
			return 0;

		return friendsList.fblist.size();
	}

	@Override
	public Object getItem(int position) {
		if (friendsList == null || friendsList.fblist == null
				|| friendsList.fblist.size() == 0)
			return null;

		return friendsList.fblist.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (friendsList == null || friendsList.fblist == null
				|| friendsList.fblist.size() == 0)
			return 0;

		// The row id is the friend's fbid parsed as a long; the loader row has no fbid and gets 0.
		return friendsList.fblist.get(position).ui_loader ? 0 : Long.valueOf(friendsList.fblist.get(position).fbid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only freshly inflated rows are resized; a recycled convertView already carries the
		// scaled sizes.
		if (view == null) {
			view = inflater.inflate(R.layout.itm_fb_friends_askforhelp, parent, false);
			fitViewLayout(view);
		}

		final FBHelpTargetM.FBFriend friend = (FBHelpTargetM.FBFriend) getItem(position);

		// UI Loader
		if (friend.ui_loader) {
			// 指示器反映
			synchronized (this) {
				view.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				view.findViewById(R.id.i_lay_loading).setVisibility(
						View.VISIBLE);
				// getView can run again for the loading row while a fetch is pending; the flag
				// makes those later calls only show the indicator.
				if (this.isLoadingNextPage)
					return view;
				else
					this.isLoadingNextPage = true;
			}
			// Called outside the lock, so the fetch does not hold the adapter's monitor.
			loadNextPage();

			return view;
		} else {
			view.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			view.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		}

		// 名前反映
		TextView tv = (TextView) view.findViewById(R.id.i_txt_nickname);
		tv.setText(FbUtil.getUINickname(friend));

		// friend.time is when this friend can be asked again; until currentTime reaches it, the
		// row shows the time left instead of a checkbox.
		if (canRequest(friendsList.currentTime, friend.time)) {
			view.findViewById(R.id.i_img_checkbox).setVisibility(View.VISIBLE);
			view.findViewById(R.id.i_img_help_complete)
					.setVisibility(View.GONE);
			view.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.i_img_checkbox).setVisibility(View.GONE);
			view.findViewById(R.id.i_img_help_complete).setVisibility(
					View.VISIBLE);

			// Times are in milliseconds: with friend.time 5000 and currentTime 1000, the
			// difference is 4000 ms, or 4 s, shown as "0:0:0:4 left".
			long time_diff = friend.time - friendsList.currentTime;
			long actualTime = time_diff / 1000;
			String formattedTime = getTimeLeft(actualTime);

			TextView comment = (TextView) view.findViewById(R.id.i_txt_comment);
			comment.setText(formattedTime + " left");
			comment.setVisibility(View.VISIBLE);
		}

		// Load the Facebook profile picture on every bind, as a recycled view still shows the
		// friend it was bound to before
		PortraitView profile = (PortraitView) view
				.findViewById(R.id.i_img_profile);
		ImageCacheManager.getInstance().getFromUrl(activity,
				ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"),
				profile.getPortraitImageView());
		profile.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		profile.setFriend(false);

		final ImageView iv = (ImageView) view
				.findViewById(R.id.i_img_checkbox);

		// The checkbox image is set from the model on every bind, because a recycled view may
		// still show another friend's state.
		if (friend.getSticked == false)
			iv.setImageResource(R.drawable.bg_empty_chbx);
		else
			iv.setImageResource(R.drawable.bg_chbx);

		if (sendRequestFB) {
			// 画面 タッチを　有効化から　チェック機能
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A friend who still waits shows no checkbox and can't be ticked.
					if (!canRequest(friendsList.currentTime, friend.time))
						return;

					// A tap flips the tick on the model first, so later binds of this row redraw
					// the same state.
					if (friend.getSticked == false) {
						friend.getSticked = true;
						iv.setImageResource(R.drawable.bg_chbx);
					} else {
						friend.getSticked = false;
						iv.setImageResource(R.drawable.bg_empty_chbx);

						// Clearing any single tick also empties the separate checkbox passed in as
						// imageViewSpecial.
						imageViewSpecial
								.setImageResource(R.drawable.bg_empty_chbx);

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageViewSpecial.invalidate();
							}
						});
					}

					// The button is disabled while at least one friend is ticked and enabled when
					// none is.
					if (haveSticked()) {
						((FBAskForHelpActivity) activity)
								.setButtonEnable(false);
					} else {
						((FBAskForHelpActivity) activity).setButtonEnable(true);
					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							iv.invalidate();
						}
					});

				}
			});
		}

		return view;
	}

	/**
	 * Scans the whole list, loading row included, and returns on the first ticked friend.
	 */
	public boolean haveSticked() {
		for (FBHelpTargetM.FBFriend friend : friendsList.fblist) {
			if (friend.getSticked) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Splits a count of seconds into days, hours, minutes and seconds without zero padding. For
	 * example, 90061 gives day 1, hours 25 - 24 = 1, minute 1501 - 1500 = 1, second 90061 - 90060
	 * = 1, which reads "1:1:1:1".
	 */
	public String getTimeLeft(long seconds) {
		int day = (int) TimeUnit.SECONDS.toDays(seconds);
		long hours = TimeUnit.SECONDS.toHours(seconds) - (day * 24);
		long minute = TimeUnit.SECONDS.toMinutes(seconds)
				- (TimeUnit.SECONDS.toHours(seconds) * 60);
		long second = TimeUnit.SECONDS.toSeconds(seconds)
				- (TimeUnit.SECONDS.toMinutes(seconds) * 60);

		return String.valueOf(day) + ":" + String.valueOf(hours) + ":"
				+ String.valueOf(minute) + ":" + String.valueOf(second);
	}

	/**
	 * rowno serves as the paging cursor. listPageLoader replaces it with the value from each
	 * response.
	 */
	protected void loadNextPage() {
		handler.fetchFBFriendList(friendsList.rowno, listPageLoader, false);
	}

	/**
	 * The callback runs the list edits on its calling thread and posts only notifyDataSetChanged
	 * to the UI thread.
	 */
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {

		@Override
		public void onCompleteAction(final JsonResultModel result) {
			Runnable notifyOnUiThread = new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			};

			// The flag is cleared before the list is edited, so it is cleared even when the
			// response carries no data.
			synchronized (FBAskForHelpAdapter.this) {
				isLoadingNextPage = false;
			}

			// Assumes the last element is the loading row that started this fetch. It is removed
			// whether the request succeeded or not, so a failure ends paging.
			friendsList.fblist.remove(friendsList.fblist.size() - 1);

			if (result.success) {
				FBHelpTargetM more = (FBHelpTargetM) result.getResultData();
				if (more == null) {
					activity.runOnUiThread(notifyOnUiThread);
					return;
				}

				// The cursor and total are taken over before the null list check, so they update
				// even when a page has no friends.
				friendsList.rowno = more.rowno;

				friendsList.totalcnt = more.totalcnt;

				if (more.fblist == null) {
					activity.runOnUiThread(notifyOnUiThread);
					return;
				}

				friendsList.fblist.addAll(more.fblist);

				// A new loading row is added only while the server returns a positive rowno. A
				// rowno of 0 marks the last page and leaves no loader.
				if (friendsList != null && friendsList.fblist != null
						&& more.rowno > 0L) {
					FBHelpTargetM.FBFriend loader = new FBHelpTargetM.FBFriend();
					loader.ui_loader = true;

					friendsList.fblist.add(loader);
				}
			}

			// The adapter is notified of the changed list only on the UI thread, through this
			// Runnable.
			activity.runOnUiThread(notifyOnUiThread);
		}
	};

	/**
	 * Applies the design sizes to a newly inflated row, using shared scratch fields for the views
	 * and layout parameters. Each cast matches the parent layout type that the row's layout file
	 * gives that view.
	 */
	public void fitViewLayout(View view) {
		ll = (LinearLayout) view.findViewById(R.id.i_lay_data);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// A 109 px row on the 640 px design; the buttons area below uses the same height.
		fllp.height = (int) (109 * SCR_WIDTH);
		fllp.setMargins((int) (10 * SCR_WIDTH), 0, (int) (10 * SCR_WIDTH), 0);
		ll.setLayoutParams(fllp);

		PortraitView pv = (PortraitView) view.findViewById(R.id.i_img_profile);
		lllp = (android.widget.LinearLayout.LayoutParams) pv.getLayoutParams();
		lllp.width = (int) (86 * SCR_WIDTH);
		lllp.height = (int) (86 * SCR_WIDTH);
		lllp.leftMargin = (int) (10 * SCR_WIDTH);
		pv.setLayoutParams(lllp);

		tv = (TextView) view.findViewById(R.id.i_txt_nickname);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.topMargin = (int) (15 * SCR_WIDTH);
		rllp.leftMargin = (int) (25 * SCR_WIDTH);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * SCR_WIDTH));

		rl = (RelativeLayout) view.findViewById(R.id.i_lay_buttons);
		rllp = (android.widget.RelativeLayout.LayoutParams) rl
				.getLayoutParams();
		rllp.height = (int) (109 * SCR_WIDTH);
		rllp.setMargins((int) (10 * SCR_WIDTH), (int) (10 * SCR_WIDTH),
				(int) (10 * SCR_WIDTH), 0);
		rl.setLayoutParams(rllp);

		ImageView iv = (ImageView) view.findViewById(R.id.i_img_checkbox);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int) (54 * SCR_WIDTH);
		rllp.topMargin = (int) (13 * SCR_WIDTH);
		rllp.height = (int) (54 * SCR_WIDTH);
		iv.setLayoutParams(rllp);

		iv = (ImageView) view.findViewById(R.id.i_img_help_complete);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int) (89 * SCR_WIDTH);
		rllp.height = (int) (77 * SCR_WIDTH);
		iv.setLayoutParams(rllp);

		TextView tv = (TextView) view.findViewById(R.id.i_txt_comment);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		// The watch icon is bound by hand because setCompoundDrawables, unlike the intrinsic
		// variant, draws nothing without bounds.
		Drawable dr = activity.getResources().getDrawable(R.drawable.icon_watch_s);
		dr.setBounds(0, 0, (int) (28 * SCR_WIDTH), (int) (23 * SCR_WIDTH));
		tv.setCompoundDrawables(dr, null, null, null);
		tv.setCompoundDrawablePadding((int) (10 * SCR_WIDTH));
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * SCR_WIDTH));
	}

	/**
	 * True once currentTime reaches or passes friendTime; equal times also count as requestable.
	 */
	public boolean canRequest(long currentTime, long friendTime) {
		if (currentTime - friendTime >= 0)
			return true;

		return false;
	}
}
