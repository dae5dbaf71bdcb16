/*
 * Turns a list of gacha collection items into rows, each showing a thumbnail, a name, a
 * start-to-end date range and a completion mark. getView inflates and scales a row once through
 * fitLayout and caches its views in a GachaListViewHolder. It then binds the item at each
 * position, and showHideExpiredBanner reveals a header image wherever the group number changes.
 * The FB flag is fixed at construction: it switches the text color, turns the group header off and
 * chooses which fetch method runs on the host GachaListWithTabActivity when a row is tapped. The
 * host activity must be that class, because the click handler casts to it.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.GachaListWithTabActivity;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * 가챠 목록용 어댑터.
 */
public class GachaListAdapter extends ArrayAdapter<GachaM.ListForCollectionResultData.Item> {

	private LayoutInflater inflater;
	private List<GachaM.ListForCollectionResultData.Item> datas;
	private Activity activity;
	/**
	 * Scale from a 640-pixel-wide design to the real screen width. For example, a 1080 px screen
	 * gives 1.6875, so a design height of 38 becomes (int) 64.125 = 64 px.
	 */
	private final double mFactorSW;
	private boolean mIsExpireHeaderTitleShown = false;
	/**
	 * Only the three-argument constructor sets this, so the two-argument form always builds the
	 * standard list.
	 */
	private boolean isFBGacha = false;

	public GachaListAdapter(Activity activity, List<GachaM.ListForCollectionResultData.Item> data) {
		super(activity, 0, data);
		double sw = PC_Variables.getDisplayMetrics(null).screenWidth;
		mFactorSW = sw / 640.0f;
		this.activity = activity;
		this.datas = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public GachaListAdapter(Activity activity, List<GachaM.ListForCollectionResultData.Item> data, boolean isFB) {
		super(activity, 0, data);
		double sw = PC_Variables.getDisplayMetrics(null).screenWidth;
		mFactorSW = sw / 640.0f;
		this.activity = activity;
		this.datas = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isFBGacha = isFB;
	}

	@Override
	public long getItemId(int position) {
		// The item's itemno is the row id, with 0 when the list is null or the position is outside
		// it.
		if (datas == null) return 0;

		if (position >= 0 && position < datas.size()) {
			return datas.get(position).itemno;
		}
		return 0;
	}

	@Override
	public GachaM.ListForCollectionResultData.Item getItem(int position) {
		// Returns null instead of throwing for a null list or an out-of-range position, and
		// getView uses that null to skip binding.
		if (datas == null) return null;

		if (position >= 0 && position < datas.size()) {
			return datas.get(position);
		}
		return null;
	}

	public class GachaListViewHolder {
		public LinearLayout layData;
		public LinearLayout layLoading;
		public ImageView imgHeader;
		public TextView txtHeader;
		public TextView txtSubTitle;
		public TextView txtDate;
		public ImageView imgGacha;
		public ImageView imgArrow;
		public ImageView imgGachaComplete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GachaListViewHolder holder = null;
		// A new row is inflated, scaled and given its holder once, and recycled rows reuse the
		// holder kept in the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_gacha_list, parent, false);
			convertView = this.fitLayout(convertView);

			holder = new GachaListViewHolder();
			holder.imgHeader = (ImageView) convertView.findViewById(R.id.i_img_list_header_title);
			holder.layData = (LinearLayout) convertView.findViewById(R.id.i_lay_data);
			holder.layLoading = (LinearLayout) convertView.findViewById(R.id.i_lay_loading);
			holder.txtSubTitle = (TextView) convertView.findViewById(R.id.i_txt_subtitle);
			holder.txtDate = (TextView) convertView.findViewById(R.id.i_txt_gacha_date);
			holder.imgGacha = (ImageView) convertView.findViewById(R.id.i_img_gacha);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.i_img_arrow);
			holder.imgGachaComplete = (ImageView) convertView.findViewById(R.id.i_img_complete_gacha);
			// The color is applied only when the row is created, since one adapter instance stays
			// in one mode and its recycled rows already carry it.
			if (isFBGacha) {
				holder.txtSubTitle.setTextColor(Color.parseColor("#3A5791"));
				holder.txtDate.setTextColor(Color.parseColor("#3A5791"));
			}
			convertView.setTag(holder);
		} else {
			holder = (GachaListViewHolder) convertView.getTag();
		}

		final GachaM.ListForCollectionResultData.Item data = getItem(position);

		if (data == null) return convertView;
		//	데이터가 있으면 출력하자.
		holder.imgHeader.setVisibility(View.GONE);
		showHideExpiredBanner(position, holder.imgHeader);

		{
			holder.layData.setVisibility(View.VISIBLE);
			holder.layLoading.setVisibility(View.GONE);

			if (data.compmark) {
				holder.imgGachaComplete.setVisibility(View.VISIBLE);
			} else {
				holder.imgGachaComplete.setVisibility(View.GONE);
			}

			holder.txtSubTitle.setText(data.itemname);
			String date = data.starttime + " 〜 " + data.endtime;
			holder.txtDate.setText(date);
			String filename = PC_ItemFolderPolicy.gachaShopListThumbImagePathWithName(data.buildFileName());
			ImageCacheManager.getInstance().findFromLocal(activity, filename, holder.imgGacha);

			// A new listener on every bind captures this position's item, so a recycled row never
			// fetches the item it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFBGacha) {
						((GachaListWithTabActivity) activity).fetchFBCollection(data);
					} else {
						((GachaListWithTabActivity) activity).fetchCollection(data);
					}
				}
			});

		}

		return convertView;

	} // getView end

	/**
	 * 레이아웃을 크기에 맞게 조절
	 */
	private View fitLayout(View view) {

		// Every size is a design value times mFactorSW, truncated to whole pixels, so rows keep
		// the same proportions on any screen width.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_list_header_title), -100000, (int) (38.0d * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_gacha), (int) (144.0d * mFactorSW), (int) (126.0d * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_complete_gacha), (int) (134.0d * mFactorSW), (int) (40.0d * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_arrow), (int) (18.0d * mFactorSW), (int) (36.0d * mFactorSW));
		// Padding and text sizes are also given in raw pixels (COMPLEX_UNIT_PX), so text scales
		// with screen width rather than with density.
		view.findViewById(R.id.i_img_gacha).setPadding((int) (5.0d * mFactorSW), 0, 0, 0);
		((TextView) view.findViewById(R.id.i_txt_subtitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0d * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_subtitle)).setPadding(0, 0, 0, (int) (5.0d * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_gacha_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.0d * mFactorSW));

		return view;
	}

	private void showHideExpiredBanner(int position, ImageView imgHeader) {
		// The header shows between two rows whose groupno differs, never on position 0 and never
		// in FB mode. For example, groupnos 1, 1, 2 show it only at position 2.
		if (position > 0 && !isFBGacha) {
			GachaM.ListForCollectionResultData.Item data = getItem(position);
			GachaM.ListForCollectionResultData.Item prevData = getItem(position - 1);
			if (prevData != null) {
				if (data.groupno != prevData.groupno) {
					imgHeader.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
