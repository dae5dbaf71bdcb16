/*
 * Lists donut packages for purchase, one row per DonaInfo taken from the donaList of a
 * PublicDonaList. Layout coordinates are written for a 640 px wide design and scaled by mFactorSW.
 * fitLayout applies that scaling once, when a row is inflated; getView then only rebinds the icon,
 * the badge, the amounts and the price. A tap on the buy button passes the row's DonaInfo to the
 * callback given at construction.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.NumberDrawingView;
import kr.elbeza.minime.view.ScalableImageView;

/**
 * Donut List Adpater : HOLDING LAYOUT IS R.layout.itm_donashop_list_long
 */
public class DonaListAdapter extends BaseAdapter {

	private List<BillM.DonaInfo> items;
	private ImageCacheManager imageManager;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Scale from the 640 px design width to the real screen: on a 1080 px screen it is 1.6875, so
	 * the 132 px list box width becomes 222 px.
	 */
	private double mFactorSW;
	/**
	 * Fraction of screen width used for the price text; with the extra 1.1 factor a 640 px screen
	 * gives 27 px (27.456 truncated).
	 */
	public static final double FONT_RATE = 39/1000.0;
	private BillM.PublicDonaList publicDonaList;
	private DonaListAdapterCallback mListener;
	
	/**
	 * Receives the DonaInfo of the row whose buy button was tapped; with a null listener, taps do
	 * nothing.
	 */
	public interface DonaListAdapterCallback
	{
		public void onBuyButton(BillM.DonaInfo donaInfo);
	}

	public DonaListAdapter(Activity context, ImageCacheManager iconImageManager, BillM.PublicDonaList publicDonaList,DonaListAdapterCallback listener) {
		this.imageManager = iconImageManager;
		this.publicDonaList = publicDonaList;
		// A null PublicDonaList and a null donaList both leave items null, which getCount reports
		// as an empty list.
		if (this.publicDonaList != null) {
			if(this.publicDonaList.donaList != null){
				this.items = this.publicDonaList.donaList;
			}else{
				this.items = null;
			}
		} else {
			this.items = null;
		}
		this.mContext = context;
		this.inflater = context.getLayoutInflater();
		mListener = listener;
		mFactorSW = (double) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
	}

    @Override
    public int getCount() {

        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Any position outside 0 to size minus 1 yields null instead of throwing.
        if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }


	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_donashop_list_long, null);
			// Sizing happens only for a newly inflated row; recycled rows keep their scaled
			// margins and sizes and only have their contents rebound.
			convertView = fitLayout(convertView);
			holder = new ViewHolder();
			holder.imgDonut = (ImageView) convertView.findViewById(R.id.i_img_donut);
			holder.imgPremium = (ImageView) convertView.findViewById(R.id.i_img_premium);
			holder.txtBaseCount = (TextView) convertView.findViewById(R.id.t_base_count);
			holder.txtDonutCount = (NumberDrawingView) convertView.findViewById(R.id.i_txt_donut_count);
			holder.imgButton = (ImageView) convertView.findViewById(R.id.i_img_buy_button_bg);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.i_txt_price);
			holder.imgDonaType = (ImageView) convertView.findViewById(R.id.i_dona_type);
			holder.txtPrice.setShadowLayer(2, 0, 2, Color.BLACK);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        final BillM.DonaInfo item = (BillM.DonaInfo) getItem(position);

		// A new listener is set on every bind so that a recycled row reports the DonaInfo it
		// currently shows, not the one it was first built for.
		holder.imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null) mListener.onBuyButton(item);
            }
        });
		
		imageManager.findFromLocal(mContext, getDonaIcon(item.tier, item.donaicon), holder.imgDonut, false);
		
		// One premium rate applies to the whole list: when it is zero the base amount is hidden,
		// and otherwise every row shows its base amount struck through.
		if (publicDonaList.donaPremium.premiumrate == 0) {
			holder.txtBaseCount.setVisibility(View.GONE);
		} else {
			holder.txtBaseCount.setVisibility(View.VISIBLE);
			holder.txtBaseCount.setText(String.valueOf(item.donaBaseAmount));
			// The strike-through flag is ORed into the existing paint flags, so binding the same
			// recycled row repeatedly does not change the result.
			holder.txtBaseCount.setPaintFlags(holder.txtBaseCount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if (TextUtils.isEmpty(item.donavaluekind)) {
			holder.imgDonaType.setVisibility(View.GONE);
		} else {
			// Only "P" and "B", in any case, show the badge. Any other non-empty kind hides the
			// badge.
			if (item.donavaluekind.equalsIgnoreCase("P")) {
				holder.imgDonaType.setVisibility(View.VISIBLE);
				imageManager.findFromLocal(mContext, "kr/images/donutshop/badge_popular@2x.png", holder.imgDonaType, false);
			} else if (item.donavaluekind.equalsIgnoreCase("B")){
				holder.imgDonaType.setVisibility(View.VISIBLE);
				imageManager.findFromLocal(mContext, "kr/images/donutshop/badge_recommend@2x.png", holder.imgDonaType, false);
			} else {
				holder.imgDonaType.setVisibility(View.GONE);
			}
		}
		
		holder.txtDonutCount.setDrawText(item.donaamt + "");
		// requestLayout schedules a new measure and layout pass, because the new amount string can
		// need a different size than the previous one.
		holder.txtDonutCount.requestLayout();
		holder.txtPrice.setText(item.googleprice);
		
		return convertView;
	}

	/**
	 * Scales every fixed design size and margin by mFactorSW and loads the frame and button
	 * backgrounds. At a factor of 1.6875 the donut image becomes 310 × 236 px (184 and 140 scaled
	 * and truncated).
	 */
	private View fitLayout(View convertView) {
		
		ScalableImageView bgListBox = (ScalableImageView) convertView.findViewById(R.id.i_img_background);
		bgListBox.setScaledSize((int)(132.0 * mFactorSW), (int)(119.0 * mFactorSW));
		imageManager.findFromLocal(mContext, "kr/images/donutshop/frame_listBox@2x.png", bgListBox, false);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, bgListBox, (int) (8.0 * mFactorSW), (int) (4.0 * mFactorSW), (int) (8.0 * mFactorSW), (int) (4.0 * mFactorSW), -100000, -100000);
		
		ImageView imgPremium = (ImageView) convertView.findViewById(R.id.i_img_premium);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imgPremium, 0, 0, 0, 0, (int) (98.0 * mFactorSW), (int) (80.0 * mFactorSW));
		
		ImageView imgDonut = (ImageView) convertView.findViewById(R.id.i_img_donut);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imgDonut, (int) (10.0 * mFactorSW), 0, 0, 0, (int) (184.0 * mFactorSW), (int) (140.0 * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_lay_amount), (int) (10.0 * mFactorSW), 0, 0, 0);
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.t_base_count), (int) (121.0 * mFactorSW), (int) (30.0 * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_txt_donut_count), 0, (int) (10.0 * mFactorSW), 0, 0);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_dona_type), 0, (int) (10.0 * mFactorSW), (int) (150.0 * mFactorSW), 0, (int) (80.0 * mFactorSW), (int) (50.0 * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, convertView.findViewById(R.id.i_bg_buy_button), 0, 0, (int) (30.0 * mFactorSW), 0);
		
		ScalableImageView bgBuyButton = (ScalableImageView) convertView.findViewById(R.id.i_img_buy_button_bg);
		bgBuyButton.setScaledSize((int) (73.0 * mFactorSW), (int) (82.0 * mFactorSW));
		imageManager.findFromLocal(mContext, "kr/image2/common/buttons/btn_pink@2x.png", bgBuyButton,  false);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, bgBuyButton, 0, 0, 0, 0, (int) (160.0 * mFactorSW), (int) (90.0 * mFactorSW));
		
		
		TextView txtPrice = (TextView) convertView.findViewById(R.id.i_txt_price);
		txtPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.1));
		txtPrice.setTextColor(Color.WHITE);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, txtPrice, 0, 0, 0, (int) (10.0 * mFactorSW), -100000, -100000);
		
		return convertView;
	}
	
	public String getDonaIcon(int tier, String iconUrl) {
		
		if (iconUrl.contains("@2x")) {
			return "kr/thumb/other/250/" + iconUrl;
		}
		return "kr/thumb/other/250/" + iconUrl.replace(".png", "@2x.png");
	}

	/**
	 * Caches the row's child views in the convertView tag so that rebinding does not repeat the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		public ImageView imgDonut;
		public ImageView imgPremium;
		public TextView txtBaseCount;
		public NumberDrawingView txtDonutCount;
		public ImageView imgButton;
		public TextView txtPrice;
		public ImageView imgDonaType;
	}
}
