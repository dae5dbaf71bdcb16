/*
 * Adapts a list of BillM.couponList coupons into rows for a list view, scaling every margin and
 * size from a 640-unit design width to the screen width. getView inflates a row only when none is
 * recycled and then sizes its fixed parts through fitLayout. It caches the child views in a
 * ViewHolder and, on every bind, picks images by premium rate and check state and prints the
 * expiry time. A tap on a row's background is passed with its position to the
 * PaymentCouponCallback. The caller can then drive single selection through setCheckItem, which
 * redraws the list, and read it back with getCheckPosition.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.bill.BillM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.ScalableImageView;

public class PaymentCouponAdapter extends BaseAdapter{

    private static String TAG = "PaymentCouponAdapter";

    private Context mContext;

    /**
     * Ratio of screen width to 640; for example a 1080-pixel-wide screen gives 1.6875, so a
     * 120-unit height becomes (int)202.5 = 202 pixels.
     */
    private double mFactorSW;
    private LayoutInflater inflater;

    private ImageCacheManager imageManager;
    /**
     * Held by reference, not copied, so setCheckItem's changes to isCheck are visible to whoever
     * owns the list.
     */
    private List<BillM.couponList> items;

    /**
     * Fixed at construction; decides both the row layout built in fitLayout and whether isCheck
     * affects the drawn images.
     */
    private boolean isCheckBox = false;



    private PaymentCouponCallback mListener;

    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";
    /**
     * One formatter per adapter, used only from getView.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

    public interface PaymentCouponCallback {
       void onCouponButton(BillM.couponList coupon, int position);
    }
    /**
     * Leaves isCheckBox false, so rows are built without a visible check box.
     */
    public PaymentCouponAdapter(Context context, ImageCacheManager imageCacheManager, List<BillM.couponList> dataList, PaymentCouponCallback listener )
    {
        mContext = context;
        imageManager = imageCacheManager;
        items = dataList;
        mListener = listener;

        mFactorSW = (double) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PaymentCouponAdapter(Context context, ImageCacheManager imageCacheManager, List<BillM.couponList> dataList, PaymentCouponCallback listener, boolean isCheck)
    {
        mContext = context;
        imageManager = imageCacheManager;
        items = dataList;
        mListener = listener;

        mFactorSW = (double) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;

        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isCheckBox = isCheck;

    }

    @Override
    public int getCount() {
        if( items == null )
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a missing list or an out-of-range index; getView dereferences the
        // result, so it must only be asked for positions below getCount.
        if (items == null || i < 0 || i >= items.size()) {
            return null;
        }

        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    private static class ViewHolder {
        public ImageView imgBg;
        public ImageView imgCoupon;
        public ScalableImageView imgTxtBox;
        public ImageView imgCheck;
        public ImageView title;
        public ImageView imgNew;
        public TextView date;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        // Only freshly inflated rows go through fitLayout; a recycled row keeps the sizes it got
        // then, which stays valid because isCheckBox cannot change afterwards.
        if( convertView == null ) {
            view = inflater.inflate(R.layout.itm_payment_list_layout, null);
            view = fitLayout(view);
            holder = new ViewHolder();

            holder.imgBg = (ImageView) view.findViewById(R.id.i_img_bg);
            holder.imgCoupon = (ImageView) view.findViewById(R.id.i_img_coupon);
            holder.imgNew = (ImageView) view.findViewById(R.id.i_img_new);
            holder.title = (ImageView) view.findViewById(R.id.title);
            holder.imgTxtBox = (ScalableImageView) view.findViewById(R.id.i_text_box);

            holder.date = (TextView) view.findViewById(R.id.textView);
            holder.date.setShadowLayer(2.0f, 0.0f, 2.0f, 0xff000000);

            holder.imgCheck = (ImageView) view.findViewById(R.id.i_img_check_box);


            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BillM.couponList item = (BillM.couponList) getItem(position);

        // ----------------------------------------------------------
        // event
        // ----------------------------------------------------------
        holder.imgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is replaced on every bind, so a recycled row reports the coupon and
                // position it shows now; with a null listener taps are ignored.
                if( mListener != null )
                    mListener.onCouponButton(item, position);
            }
        });

        // ----------------------------------------------------------
        // image resources
        // ----------------------------------------------------------
        if( item.donaPremiumRate == 200 ) {
            // Only a rate of exactly 200 uses the 200 artwork; every other value, not only 150,
            // falls through to the 150 images.
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_coupon_200@2x.png", holder.imgCoupon);
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_coupon_200@2x.png", holder.title);
        }else {
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_coupon_150@2x.png", holder.imgCoupon);
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/text_coupon_150@2x.png", holder.title);
        }
        // Design units are multiplied by mFactorSW and truncated; at factor 1.5, 85 becomes 127
        // and 3 becomes 4.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, holder.imgCoupon, (int) (30 * mFactorSW), (int)(3 * mFactorSW), 0, 0, (int) (85 * mFactorSW), (int) (100 * mFactorSW));
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, holder.title, (int)(180 * mFactorSW), (int)(10 * mFactorSW), 0,0 , (int)(120 * mFactorSW), (int) (50 * mFactorSW));

        // imgCheck
        if( isCheckBox ) {
            // In check mode isCheck picks the ticked box and highlighted background; outside it
            // the plain images are drawn whatever isCheck holds.
            if( item.isCheck ) { // 체크된 상태
                imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_check@2x.png", holder.imgCheck);
                imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_couponList_over@2x.png", holder.imgBg);
            }else { // 빈칸인상태
                imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_checkBox@2x.png", holder.imgCheck);
                imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_couponList@2x.png", holder.imgBg);
            }
        }else {
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_checkBox@2x.png", holder.imgCheck);
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_couponList@2x.png", holder.imgBg);
        }

        // donaCouponNewYn must be non-null; any value other than "Y" hides the badge.
        if( item.donaCouponNewYn.equals("Y") ) {
            holder.imgNew.setVisibility(View.VISIBLE);
        }else {
            holder.imgNew.setVisibility(View.GONE);
        }
        // Shows the expiry as yyyy/MM/dd HH:mm followed by the Korean suffix meaning "until".
        holder.date.setText( sdf.format(item.donaCouponExpireTime) + " 까지");

        return view;
    }

    /**
     * Sizes a newly inflated row once and loads its static background and badge images. In check
     * mode the date bar is 300 units wide with an 80-unit right margin, leaving room for a visible
     * 60×60 check box. Otherwise the bar is 360 wide with a 20-unit margin and the check box is
     * hidden.
     */
    private View fitLayout(View view){
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_bg), (int) (6 * mFactorSW), (int)(4 * mFactorSW), (int)(4 * mFactorSW), (int)(2 * mFactorSW), (int) (543 * mFactorSW), (int) (120 * mFactorSW));

        ImageView bg = (ImageView)view.findViewById(R.id.i_img_bg);
        imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_couponList@2x.png", bg);

        ImageView imgNew = (ImageView)view.findViewById(R.id.i_img_new);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, imgNew, (int) (5*mFactorSW), 0, 0, 0, (int) (80 * mFactorSW), (int) (80 * mFactorSW));
        imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_new_coupon@2x.png", imgNew);

        if( isCheckBox ) {
            ScalableImageView textBox = (ScalableImageView)view.findViewById(R.id.i_text_box);
            // Both branches give the date bar the same 50×50 scaled size; only its width and
            // margin differ.
            textBox.setScaledSize((int) (50 * mFactorSW), (int) (50 * mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, textBox, 0, 0, (int)(80*mFactorSW), (int)(15*mFactorSW), (int) (300 * mFactorSW), (int) (55 * mFactorSW));
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_dateBar@2x.png", textBox);


            // imgCheck show
            View checkBox =view.findViewById(R.id.i_img_check_box);
            checkBox.setVisibility(View.VISIBLE);
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_check_box), 0, 0, (int) (15 * mFactorSW), (int)(30 * mFactorSW), (int) (60 *mFactorSW), (int) (60 *mFactorSW));
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_checkBox@2x.png", (ImageView)view.findViewById(R.id.i_img_check_box));

        }else {
            ScalableImageView textBox = (ScalableImageView)view.findViewById(R.id.i_text_box);
            textBox.setScaledSize((int)(50*mFactorSW), (int)(50*mFactorSW));
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, textBox, 0,0, (int)(20*mFactorSW), (int)(15*mFactorSW), (int)(360*mFactorSW), (int)(55*mFactorSW));
            imageManager.findFromLocalWithoutCache(mContext, "kr/images/donutshop/coupon/img_dateBar@2x.png", textBox);

            // imgCheck Hide
            View checkBox =view.findViewById(R.id.i_img_check_box);
            checkBox.setVisibility(View.GONE);
        }

        // The date text is placed the same way in both modes, on top of the date bar.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.textView), (int)(30 * mFactorSW), 0, 0, (int)(6*mFactorSW), (int)(360 * mFactorSW), (int)(55 * mFactorSW));

        return view;
    }

    public void setCheckItem(int position) {
        // Out-of-range positions are ignored without redrawing.
        if( position < 0 || position >= items.size() ) {
            return;
        }

        // Tapping the already-checked coupon clears it, leaving nothing selected. Otherwise the
        // loop checks only the chosen index and clears all the others, so at most one coupon is
        // ever checked. For example, with coupon 0 checked, setCheckItem(2) leaves only coupon 2
        // checked.
        if( items.get(position).isCheck )
            items.get(position).isCheck = false;
        else
        {
            for( int i = 0; i < items.size(); i++ )
            {
                if( position == i)
                    items.get(i).isCheck = true;
                else
                    items.get(i).isCheck = false;
            }
        }

        // Rebinding every visible row is what makes getView redraw the check and background images
        // from the new isCheck values.
        notifyDataSetChanged();
    }

    public int getCheckPosition() {
        // Returns the first checked index, or -1 when the list is empty or nothing is checked.
        int posi = -1;

        for( int i = 0; i < items.size(); i++ )
        {
            if( items.get(i).isCheck )
            {
                posi = i;
                break;
            }
        }

        return posi;
    }

}
