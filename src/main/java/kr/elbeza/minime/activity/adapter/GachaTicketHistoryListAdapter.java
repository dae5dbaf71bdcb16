/*
 * Shows a pageable history of gacha ticket use, each row with a formatted time, a gacha name and
 * the item name in parentheses. The list ends with a placeholder item flagged ui_loader. When
 * getView binds that placeholder, the adapter asks GachaThread.ticketListHistory for the next
 * RECORED_PER_PAGE rows after mLastRowNo. The reply is applied on the UI thread: the placeholder
 * is removed, the new rows are appended and a fresh placeholder is added while the returned rowno
 * stays non-negative. mLoading stops a second bind of the placeholder from starting a parallel
 * request.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.gacha.GachaThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

/**
 * GACHA TICKET HISTORY LIST
 */
public class GachaTicketHistoryListAdapter extends BaseAdapter {

	class ViewHolder {
		View layData;
		View layLoading;
		TextView txtDate;
		TextView txtDescription;
		TextView txtSubDescription;
	}

	/**
	 * Page size sent with every next-page request.
	 */
	private static final int RECORED_PER_PAGE = 10;
	/**
	 * Month/day and 24-hour time, such as 03/14 09:05, used for each row's time column.
	 */
	private static final String DATE_FORMAT = "MM/dd HH:mm";
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

	private LayoutInflater inflater;
	private List<GachaM.TicketHistoryListResultData.Item> data;
	private Activity activity;
	/**
	 * Paging cursor sent with the next request and replaced by each successful reply's rowno. A
	 * negative value means no new placeholder is appended, which ends paging.
	 */
	private long mLastRowNo;
	/**
	 * True while a next-page request is in flight, so the loader row requests each page once.
	 */
	private boolean mLoading;

	/**
	 * The type, schedule id and gacha option are passed unchanged to every page request.
	 */
	private String type;
	private int gachaOption;
	private int scheduleId;

	public GachaTicketHistoryListAdapter(Activity activity, List<GachaM.TicketHistoryListResultData.Item> data, long lastRowNo, String type, int scheduleId, int gachaOption) {
		this.activity = activity;
		this.data = data;
		this.mLastRowNo = lastRowNo;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.type = type;
		this.scheduleId = scheduleId;
		this.gachaOption = gachaOption;
	}

	@Override
	public int getCount() {
		// The count includes the trailing placeholder, so the ListView renders it and that render
		// triggers the next fetch.
		if (data == null) return 0;
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		if (data == null) return null;

		if (position >= 0 && position < data.size()) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (data == null) return 0;

		if (position >= 0 && position < data.size()) {
			// The item's itemno serves as the row id, with 0 for a null list or an out-of-range
			// position.
			return data.get(position).itemno;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_gacha_ticket_history_list, parent, false);
			convertView = this.fitLayout(convertView);
			holder = new ViewHolder();
			holder.layData = convertView.findViewById(R.id.i_lay_data);
			holder.layLoading = convertView.findViewById(R.id.i_lay_loading);
			holder.txtDate = (TextView) convertView.findViewById(R.id.i_txt_date);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.i_txt_description);
			holder.txtSubDescription = (TextView) convertView.findViewById(R.id.i_txt_sub_description);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GachaM.TicketHistoryListResultData.Item data = (GachaM.TicketHistoryListResultData.Item) getItem(position);

		if (data == null) return convertView;

		// The placeholder row shows only the loading layout and starts the fetch, while ordinary
		// rows are bound further down.
		if (data.ui_loader) {

			holder.layLoading.setVisibility(View.VISIBLE);
			holder.layData.setVisibility(View.GONE);

			// A request is already running for this placeholder, so a repeated bind only shows the
			// loading layout.
			if (mLoading) return convertView;
			mLoading = true;

			GachaThread.ticketListHistory(type, gachaOption, scheduleId, RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity) activity, false) {

				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {

					// The list is changed only on the UI thread, where the ListView reads it, so
					// the size seen by getCount and the list contents stay in step.
					GachaTicketHistoryListAdapter.this.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Cleared first so a later placeholder can fetch again. The removal
							// that follows assumes the placeholder is still the last element, and
							// it happens even when the request fails, so a failed reply leaves no
							// placeholder and paging stops.
							mLoading = false;
							// 더보기  삭제
							GachaTicketHistoryListAdapter.this.data.remove(GachaTicketHistoryListAdapter.this.data.size() - 1);

							if (result.isSuccess()) {
								if (obj != null) {
									GachaM.TicketHistoryListResultData result = (GachaM.TicketHistoryListResultData) obj;
									// For example, a reply with rowno 20 and ten items appends the
									// ten and then a new placeholder. A reply with rowno -1
									// appends its items and adds no placeholder.
									mLastRowNo = result.rowno;
									
									if (result.items != null) {
										for (GachaM.TicketHistoryListResultData.Item item : result.items) {
											GachaTicketHistoryListAdapter.this.data.add(item);
										}

										if (GachaTicketHistoryListAdapter.this.mLastRowNo >= 0) {
											// 더보기 추가
											GachaM.TicketHistoryListResultData.Item item = new GachaM.TicketHistoryListResultData.Item();
											item.ui_loader = true;
											GachaTicketHistoryListAdapter.this.data.add(item);
										}

										GachaTicketHistoryListAdapter.this.notifyDataSetChanged();

									}
								}
							}

							// Runs on every outcome, so the removed placeholder also disappears
							// from the screen after a failure.
							GachaTicketHistoryListAdapter.this.notifyDataSetChanged();
						}
					});

				}
			});

			return convertView;
		}

		holder.layData.setVisibility(View.VISIBLE);
		holder.layLoading.setVisibility(View.GONE);
		// The time is formatted in the fixed MM/dd HH:mm pattern, regardless of locale conventions
		// for ordering.
		holder.txtDate.setText(sdf.format(data.createtime));
		holder.txtDescription.setText(data.gachaname);
		holder.txtSubDescription.setText("(" + data.itemname + ")");

		// Tapping a data row only plays a sound effect.
		convertView.setOnClickListener(layClicker);
		return convertView;
	}

	/**
	 * 레이아웃을 크기에 맞게 조절
	 */
	private View fitLayout(View view) {
		// Same 640-pixel design base as the row sizes below. For example, a 720 px screen gives
		// zoom 1.125, so the data layout becomes 630 x 76 px.
		double zoom = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_data), (int) (0.0 * zoom), (int) (0.0 * zoom), (int) (0.0 * zoom), (int) (0.0 * zoom));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_data), (int) (560.0 * zoom), (int) (68.0 * zoom));
		((TextView) view.findViewById(R.id.i_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0 * zoom));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_date), (int) (10.0 * zoom), -100000, (int) (0.0 * zoom),
				(int) (0.0 * zoom));
		((TextView) view.findViewById(R.id.i_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * zoom));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, view.findViewById(R.id.i_txt_description), (int) (30.0 * zoom), -100000, (int) (0.0 * zoom),
				(int) (0.0 * zoom));
		((TextView) view.findViewById(R.id.i_txt_sub_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * zoom));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, view.findViewById(R.id.i_txt_sub_description), (int) (30.0 * zoom), -100000, (int) (0.0 * zoom),
				(int) (0.0 * zoom));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.icn_line_setting), (int) (560.0 * zoom), (int) (1 * zoom));

		return view;
	}

	private View.OnClickListener layClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Plays a sound effect only, with no navigation or data change.
			SoundEffectManager.getInstance().playSoundEffects(0);
		}
	};
}
