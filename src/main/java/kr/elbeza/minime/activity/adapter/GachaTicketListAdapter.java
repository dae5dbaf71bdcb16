/*
 * Lists the gacha tickets a user holds, each row showing a ticket icon, a ticket name and expiry
 * text, with paging driven by a placeholder row. When the trailing ui_loader placeholder is bound,
 * getView calls GachaThread.ticketList with the type, gachaOption, scheduleId, page size and
 * mLastRowNo. On the UI thread the reply replaces the placeholder with the new tickets, plus a
 * fresh placeholder while rowno is non-negative, and then refreshes the list. The type string
 * given at construction also chooses the icon asset for every data row.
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
import kr.elbeza.minime.view.ItemThumbView;

/**
 * GACHA TICKET LIST 
 */
public class GachaTicketListAdapter extends BaseAdapter {

	class ViewHolder {
		View layData;
		View layLoading;
		ItemThumbView imgTicket;
		TextView txtTitle;
		TextView txtSubTitle;
	}

	/**
	 * Number of tickets requested per page.
	 */
	private static final int RECORED_PER_PAGE = 10;
	/**
	 * Full date with seconds, used for the expiry time shown in each row.
	 */
	private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

	private LayoutInflater inflater;
	private List<GachaM.TicketListResultData.Item> data;
	private Activity activity;
	/**
	 * Paging cursor sent with each request and replaced by the reply's rowno. A negative value
	 * stops a new placeholder from being appended.
	 */
	private long mLastRowNo;
	/**
	 * True while a page request is in flight, so the loader row requests only once.
	 */
	private boolean mLoading;

	private String type;
	private int gachaOption;
	private int scheduleId;

	public GachaTicketListAdapter(Activity activity, List<GachaM.TicketListResultData.Item> data, long lastRowNo, String type, int scheduleId, int gachaOption) {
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
			// The ticket's ticketid is the row id, with 0 for a null list or an out-of-range
			// position.
			return data.get(position).ticketid;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_gacha_ticket_list, parent, false);
			convertView = this.fitLayout(convertView);
			holder = new ViewHolder();
			holder.layData = convertView.findViewById(R.id.i_lay_data);
			holder.layLoading = convertView.findViewById(R.id.i_lay_loading);
			holder.imgTicket = (ItemThumbView) convertView.findViewById(R.id.i_img_gacha_ticket);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.i_txt_title);
			holder.txtSubTitle = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GachaM.TicketListResultData.Item data = (GachaM.TicketListResultData.Item) getItem(position);

		if (data == null) return convertView;

		// The placeholder shows the loading layout and fetches the next page, and data rows are
		// bound below.
		if (data.ui_loader) {

			holder.layLoading.setVisibility(View.VISIBLE);
			holder.layData.setVisibility(View.GONE);

			// A request is already in flight, so rebinding the placeholder starts no second one.
			if (mLoading) return convertView;
			mLoading = true;

			GachaThread.ticketList(type, gachaOption, scheduleId, RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity) activity, false) {

				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {

					// Applying the reply on the UI thread keeps list changes in step with the
					// ListView that reads the list there.
					GachaTicketListAdapter.this.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reset before anything else so later placeholders can fetch. The
							// removal that follows takes the last element, which must still be the
							// placeholder, and a failed reply therefore leaves no placeholder.
							mLoading = false;
							// 더보기  삭제
							GachaTicketListAdapter.this.data.remove(GachaTicketListAdapter.this.data.size() - 1);

							if (result.isSuccess()) {
								if (obj != null) {
									GachaM.TicketListResultData result = (GachaM.TicketListResultData) obj;
									// For example, rowno 30 with ten tickets appends them and then
									// a new placeholder, while rowno -1 appends them and adds
									// none.
									mLastRowNo = result.rowno;
									if (result.items != null) {
										for (GachaM.TicketListResultData.Item item : result.items) {
											GachaTicketListAdapter.this.data.add(item);
										}

										if (GachaTicketListAdapter.this.mLastRowNo >= 0) {
											// 더보기 추가
											GachaM.TicketListResultData.Item item = new GachaM.TicketListResultData.Item();
											item.ui_loader = true;
											GachaTicketListAdapter.this.data.add(item);
										}

									}
								}
							}
							// A single refresh covers success, failure and a null payload alike.
							GachaTicketListAdapter.this.notifyDataSetChanged();

						}
					});

				}
			});

			return convertView;

		}

		holder.layData.setVisibility(View.VISIBLE);
		holder.layLoading.setVisibility(View.GONE);
		holder.txtTitle.setText(data.ticketname);
		// The formatted expiry time is inserted into a string resource to build the subtitle.
		holder.txtSubTitle.setText(activity.getString(R.string.f_gacha_ticket_date, sdf.format(data.expiretime)));

		if (type.equalsIgnoreCase("G")) {
			holder.imgTicket.setResourceFromAsset("kr/image2/shop/gachaticket/icon_gachaken@2x.png");
		} else if (type.equalsIgnoreCase("SG")) {
			holder.imgTicket.setResourceFromAsset("kr/image2/shop/gachaticket/icon_Sgachaken@2x.png");
		} else if (type.equalsIgnoreCase("COLLABO")) {
			holder.imgTicket.setResourceFromAsset("kr/images/collabo/ticketlist/icon_ticket_" + scheduleId + "@2x.png");
		}

		convertView.setOnClickListener(layClicker);
		return convertView;
	}

	/**
	 * 레이아웃을 크기에 맞게 조절
	 */
	private View fitLayout(View view) {
		// Scale from a 640-pixel design width. On a 640 px screen zoom is 1 and every value below
		// is used as is.
		double zoom = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_data), (int) (2.0 * zoom), (int) (2.0 * zoom), (int) (2.0 * zoom), (int) (2.0 * zoom));
		// The ticket icon box is 112 x 112 design units, with 4-unit side margins and 5-unit top
		// and bottom margins.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_gacha_ticket), (int) (4.0 * zoom), (int) (5.0 * zoom), (int) (4.0 * zoom),
				(int) (5.0 * zoom), (int) (112.0 * zoom), (int) (112.0 * zoom));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_subtitle), (int) (318.0 * zoom), (int) (38.0 * zoom));
		((TextView) view.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (27.0 * zoom));
		((TextView) view.findViewById(R.id.i_txt_subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * zoom));
		((TextView) view.findViewById(R.id.i_txt_subtitle)).setPadding(0, 0, (int) (10.0 * zoom), 0);

		return view;
	}

	private View.OnClickListener layClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Plays a sound effect only, with no action on the ticket itself.
			SoundEffectManager.getInstance().playSoundEffects(0);
		}
	};
}
