/*
 * Shows collaboration ticket offers in a list, with one row for each in-app entry of the ticket
 * shop data passed to the constructor. Each row has an icon, a name, an optional bonus badge and
 * text, a ticket count, and a buy button whose price is prefixed with the Korean currency symbol.
 * getView inflates a row only when no recycled view is given, and runs fitLayout once on it to
 * load local images and scale sizes. It then caches the row's child views in a ViewHolder stored
 * as the view's tag. Each bind re-attaches the buy click, so the callback always receives the item
 * currently shown in that row.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.ScalableImageView;

public class CollaboTicketAdapter extends BaseAdapter {
    /**
     * Receives the entry of the row whose buy button was tapped; it is set at construction and may
     * be null, in which case taps do nothing.
     */
    public interface CollaboAdapterCallback {
        void onBuyButton(GachaM.TicketShopListResultData.inAppList clbTicket);
    }

    /**
     * Fraction of screen width used as the base font size in pixels; the price text uses 1.1 times
     * this.
     */
    public static final double FONT_RATE			= 0.039;
    private Context	mContext;
    /**
     * Kept for its scheduleId, which fitLayout puts into the icon asset name of every inflated
     * row.
     */
    private GachaM.TicketShopListResultData publicTicketList;
    private List<GachaM.TicketShopListResultData.inAppList> items;
    private LayoutInflater	inflater;
    private	ImageCacheManager imageManager;
    private CollaboAdapterCallback mListener;

    /**
     * Screen width divided by 640; every pixel size in fitLayout is multiplied by it, e.g. 1080 /
     * 640 = 1.6875.
     */
    private double mFactorSW;

    // CTOR()
    public CollaboTicketAdapter(Activity context, ImageCacheManager imgManager, GachaM.TicketShopListResultData ticketList, CollaboAdapterCallback listener)
    {
        this.imageManager = imgManager;
        this.publicTicketList = ticketList;
        mContext = context;

        // A null ticket list or a null inAppList leaves items null, so getCount returns 0 and no
        // row is ever built.
        if (ticketList != null)
        {
            if (ticketList.inAppList != null)
                items = ticketList.inAppList;
            else
                items = null;
        }
        else
        {
            items = null;
        }

        inflater	= context.getLayoutInflater();
        mListener = listener;

        // layout values are designed for a 640px wide screen
        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
    }

    @Override
    public int getCount() {
        return (this.items == null ? 0 : this.items.size());
    }

    @Override
    public Object getItem(int position) {
        if (this.items != null &&  position >= 0 && position < this.items.size())
            return this.items.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        public LinearLayout mainView;
        public ImageView imgMain;
        public ImageView imgNew;

        public TextView txtTicketName;
        public TextView txtBonus;
        public TextView txtCount;

        public FrameLayout btnBox;
        public ScalableImageView btnBg;
        public TextView txtBtnPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh inflation is fitted and wired, because recycled views already carry their
        // sizes, images and holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.itm_collabo_ticket_layout, null);
            convertView = fitLayout(convertView);

            holder = new ViewHolder();
            holder.imgMain = (ImageView) convertView.findViewById(R.id.img_main);
            holder.imgNew = (ImageView) convertView.findViewById(R.id.img_new_icon);
            holder.txtTicketName = (TextView)convertView.findViewById(R.id.txt_ticket_name);
            holder.txtBonus = (TextView)convertView.findViewById(R.id.txt_bonus);
            holder.txtCount = (TextView)convertView.findViewById(R.id.txt_ticket_count);
            holder.btnBox = (FrameLayout)convertView.findViewById(R.id.i_bg_buy_button);
            holder.btnBg = (ScalableImageView)convertView.findViewById(R.id.i_img_buy_button_bg);
            holder.txtBtnPrice = (TextView) convertView.findViewById(R.id.i_txt_price);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GachaM.TicketShopListResultData.inAppList item =
                (GachaM.TicketShopListResultData.inAppList) getItem(position);

        // The listener is replaced on every bind so that the captured item matches the row's
        // current position and not the item the recycled view showed before.
        holder.btnBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mListener != null)
                    mListener.onBuyButton(item);
            }
        });

        // An empty or null name is set to "" explicitly, so a recycled row never keeps the
        // previous item's name.
        if (!TextUtils.isEmpty(item.itemname))
            holder.txtTicketName.setText(item.itemname);
        else
            holder.txtTicketName.setText("");

        // A bonus count of 0 hides both the badge image and the bonus text; any other value,
        // including a negative one, shows both.
        if (item.bonusCount == 0) {

            holder.imgNew.setVisibility(View.GONE);
            holder.txtBonus.setVisibility(View.GONE);

        } else {

            holder.imgNew.setVisibility(View.VISIBLE);
            holder.txtBonus.setVisibility(View.VISIBLE);

            // The Korean text wraps the count, so a bonusCount of 2 produces a label stating that
            // 2 bonus tickets are included.
            holder.txtBonus.setText("(보너스 " + item.bonusCount + "장 포함)");
        }

        // Produces text such as " x10" for a ticketCount of 10; the leading space separates it
        // from the icon beside it.
        holder.txtCount.setText(" x" + String.valueOf(item.ticketCount));

        // The symbol always comes from the Korean locale, and pricewon is appended without
        // grouping, e.g. 3300 becomes the won symbol followed by "3300".
        Currency currency = Currency.getInstance(Locale.KOREA);
        String symbol	= currency.getSymbol();
        holder.txtBtnPrice.setText(symbol + String.valueOf(item.pricewon));

        return convertView;
    }

    /**
     * Runs once per inflated row and sizes everything by mFactorSW; the images are loaded here and
     * not per bind, so every row shows the same schedule icon.
     */
    private View fitLayout(View v) {

        ImageView img_main = (ImageView) v.findViewById(R.id.img_main);
        String assetName = "kr/images/collabo/icon_box_ticket_" + publicTicketList.scheduleId + "@2x.png";
        this.imageManager.findFromLocalWithoutCache(this.mContext, assetName, img_main);

        // Margins of 5 and a size of 106 by 93 are scaled, e.g. to 8 px and 178 by 156 on a 1080
        // px wide screen.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                img_main,
                (int)(5 * mFactorSW),
                (int)(5 * mFactorSW),
                (int)(5 * mFactorSW),
                (int)(5 * mFactorSW),
                (int)(106 * mFactorSW),
                (int)(93 * mFactorSW));

        ImageView img_new = (ImageView) v.findViewById(R.id.img_new_icon);
        assetName = "kr/images/collabo/label_bonus@2x.png";
        this.imageManager.findFromLocalWithoutCache(this.mContext, assetName, img_new);

        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                img_new,
                (int)(5 * mFactorSW),
                (int)(5 * mFactorSW),
                (int)(0 * mFactorSW),
                (int)(0 * mFactorSW),
                (int)(68 * mFactorSW),
                (int)(58 * mFactorSW));


        //buyButton
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
                v.findViewById(R.id.i_bg_buy_button),
                0, 0, 0, 0
        );

        ScalableImageView txtPrice = (ScalableImageView)v.findViewById(R.id.i_img_buy_button_bg);
        // The button background gets a scaled size of 73 by 82 for its image, while its layout box
        // below is set to 160 by 90 scaled units.
        txtPrice.setScaledSize((int) (73*mFactorSW), (int) (82*mFactorSW));

        assetName = "kr/image2/common/buttons/btn_pink@2x.png";
        imageManager.findFromLocalWithoutCache(this.mContext, assetName, txtPrice);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                txtPrice,
                0, 0, 0, 0, (int) (160*mFactorSW), (int) (90*mFactorSW));

        TextView txt_price = (TextView)v.findViewById(R.id.i_txt_price);

        // On a 1080 px wide screen this is 1080 × 0.039 × 1.1 = 46.33, truncated to 46 px.
        int n_fontSize = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.1);
        txt_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, n_fontSize);
        txt_price.setTextColor(Color.WHITE);
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                txt_price,
                (int)(0 * mFactorSW),
                (int)(0 * mFactorSW),
                (int)(0 * mFactorSW),
                (int)(10 * mFactorSW),
                -100000,
                -100000);

        return v;
    }
}
