/*
 * Shows a paged list of history rows, each with a date, a description and a count, taken from a
 * shared ItemM list whose last element may be a loader item. When getView reaches the loader item,
 * it shows the loading layout and asks the listener for the next page, passing listPageLoader as
 * the callback. The callback removes the loader, appends the new rows, adds a loader back only
 * when the page came back full, and then refreshes the list on the UI thread. The
 * isLoadingNextPage flag, guarded by the adapter's lock, allows only one page request at a time.
 * All sizes are given in 640-pixel-wide units and scaled by mFactorSW.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.common.ItemM;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

public class VipPointHistoryAdapter extends BaseAdapter {
	private static String TAG = "VipPointHistoryAdapter";
	/**
	 * Font size in 640-wide units; on a 1080-pixel-wide screen it becomes (int)(23 * 1.6875) = 38
	 * px.
	 */
	private static final int FONT_SIZE = 23;
	protected Context mContext;
	/**
	 * Screen width divided by 640; every hard-coded size in this class is multiplied by it.
	 */
	private double mFactorSW = 0.0f;
	private AdapterListener listener;
	/**
	 * Set under the lock in getView and cleared under the lock in listPageLoader, so only the
	 * callback ends a pending load.
	 */
	protected boolean isLoadingNextPage;
	protected LayoutInflater inflater;
	SimpleDateFormat sdf;
	/**
	 * Mutated in place by listPageLoader; while more pages exist, its last element is an item with
	 * ui_loader set.
	 */
	private ItemM hisList;

	private String type;
	/**
	 * Chooses whether the callback casts mContext to AvatarActivity or to AbstractActivity.
	 */
	private boolean fromhandler = false;

	public interface AdapterListener {
		/**
		 * Implementations must eventually call callback, since that is the only place
		 * isLoadingNextPage is reset.
		 */
		public void setDataLoadMore(String type, int cursor, PocketColonyCompleteListener callback);
	}

	/**
	 * c must be an Activity and refDialog must implement AdapterListener, or the casts throw; a
	 * null refDialog leaves listener null, so loadNextPage requests nothing.
	 */
	public VipPointHistoryAdapter(Context c, ItemM historyList, Dialog refDialog, String type, boolean fromhandler) {
		super();
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContext = c;
		hisList = historyList;

		isLoadingNextPage = false;
		// Renders createtime as month.day hour:minute, e.g. "03.07 14:05".
		sdf = new SimpleDateFormat("MM.dd HH:mm");

		double screenWidth = PC_Variables.getDisplayMetrics((Activity) mContext).screenWidth;
		mFactorSW = screenWidth / 640.0;

		this.type = type;

		this.fromhandler = fromhandler;
		listener = (AdapterListener) refDialog;
	}

	@Override
	public int getCount() {
		// The count includes the trailing loader item, if present.
		return hisList != null && hisList.items != null && hisList.items.size() != 0 ? hisList.items.size() : 0;
	}

	@Override
	public ItemM.Item getItem(int position) {
		// Returns null on an empty list; the position is not range-checked here.
		return hisList != null && hisList.items != null && hisList.items.size() != 0 ? hisList.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder ui = null;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.itm_vip_history, parent, false);
			// Sizing runs once per inflated view; recycled views keep these sizes and reuse the
			// holder stored by setTag.
			fitLayout(convertView);
			ui = new ViewHolder();
			ui.layData = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
			ui.layLoading = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
			ui.txtDate = (TextView) convertView.findViewById(R.id.i_txt_date);
			ui.txtDesc = (TextView) convertView.findViewById(R.id.i_txt_description);
			ui.txtCount = (TextView) convertView.findViewById(R.id.i_txt_count);

			convertView.setTag(ui);

		} else {
			ui = (ViewHolder) convertView.getTag();
		}

		final ItemM.Item item = getItem(position);
		final int defaultTextSize = (int) (FONT_SIZE * mFactorSW);

		if (item.ui_loader) {
			// only one next-page load runs at a time

			synchronized (this) {
				ui.layData.setVisibility(View.GONE);
				ui.layLoading.setVisibility(View.VISIBLE);

				// A load is already pending, so this call only shows the spinner and returns
				// without a second request.
				if (isLoadingNextPage) {
					return convertView;
				} else {
					isLoadingNextPage = true;
				}
			}

			// Called outside the lock; the flag already blocks any concurrent caller.
			loadNextPage();

			return convertView;
		}

		// Even and odd positions get alternating shades.
		if (position % 2 == 0) {
			ui.layData.setBackgroundColor(Color.parseColor("#F6F6F6"));
		} else {
			ui.layData.setBackgroundColor(Color.parseColor("#EDEDED"));
		}
		ui.layData.setVisibility(View.VISIBLE);
		ui.layLoading.setVisibility(View.GONE);

		ui.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		ui.txtDate.setText(sdf.format(item.createtime));

		ui.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		ui.txtDesc.setText(item.hdesc);
		ui.txtDesc.setPadding((int) (8 * mFactorSW), (int) (4 * mFactorSW), (int) (6 * mFactorSW), (int) (4 * mFactorSW));

		ui.txtCount.setPadding(0, 0, (int) (13 * mFactorSW), 0);
		ui.txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
		ui.txtCount.setText(String.valueOf(item.count));

		return convertView;
	}

	void fitLayout(View view) {
		LayoutUtil.setHeight(LayoutType.FRAME, view.findViewById(R.id.i_lay_loading), (int) (50 * mFactorSW));
		LayoutUtil.setWidth(LayoutType.LINEAR, view.findViewById(R.id.i_txt_date), (int) (138 * mFactorSW));
		LayoutUtil.setWidth(LayoutType.LINEAR, view.findViewById(R.id.i_txt_count), (int) (108 * mFactorSW));
		LayoutUtil.setWidth(LayoutType.LINEAR, view.findViewById(R.id.i_bank_h_line_1), (int) (1 * mFactorSW));
		LayoutUtil.setWidth(LayoutType.LINEAR, view.findViewById(R.id.i_bank_h_line_2), (int) (1 * mFactorSW));

		LayoutUtil.setHeight(LayoutType.FRAME, view.findViewById(R.id.icn_line_setting), (int) (1 * mFactorSW));

		LayoutUtil.setSize(LayoutType.LINEAR, view.findViewById(R.id.i_lay_loading_progress), (int) (30 * mFactorSW),
				(int) (30 * mFactorSW));

		TextView txtLoading = (TextView) view.findViewById(R.id.i_lay_loading_text);
		txtLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (FONT_SIZE * mFactorSW));
	}

	/**
	 * Runs on whatever thread the listener calls it from; only the final repaint is posted to the
	 * UI thread.
	 */
	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {

		@Override
		public void onCompleteAction(JsonResultModel result) {
			synchronized (VipPointHistoryAdapter.this) {
				isLoadingNextPage = false;
			}

			// Drops the last element, which must be the loader item that triggered this load; an
			// empty list would throw here.
			hisList.items.remove(hisList.items.size() - 1);

			if (result.success) {
				ItemM items = (ItemM) result.getResultData();

				if (items != null && items.items != null) {
					hisList.items.addAll(items.items);

					// check has next page
					if (items != null && items.items != null && items.rowno != -1 && items.items.size() == items.rowno) {
						ItemM.Item loaderItem = new ItemM.Item();
						loaderItem.ui_loader = true;
						hisList.items.add(loaderItem);
					}
				}
			}

			// Both branches hide the loading indicator and then notify, so the list redraws
			// without the removed loader.
			if (fromhandler) {
				((AvatarActivity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((AvatarActivity) mContext).showLoading(false, null);

						notifyDataSetChanged();
					}
				});
			} else {
				((AbstractActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((AbstractActivity) mContext).showLoading(false, null);
						notifyDataSetChanged();
					}
				});

			}
		}
	};

	private void loadNextPage() {
		if (listener != null) {
			// The cursor is the loader's index, which equals the number of real rows; 20 rows plus
			// the loader give getCount 21 and a cursor of 20.
			listener.setDataLoadMore(type, (getCount() - 1), listPageLoader);
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public LinearLayout layData;
		public LinearLayout layLoading;
		public TextView txtDate;
		public TextView txtDesc;
		public TextView txtCount;
	}
}
