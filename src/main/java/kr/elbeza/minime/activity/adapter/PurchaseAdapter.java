/*
 * Renders each CommonItemM of a purchase or gift list as a row built from itm_shopping. getView
 * inflates a row only when none is recycled, scales it once through fitLayout against a 640-pixel
 * reference width, and caches its subviews in a ViewHolder. On every bind it sets the thumbnail,
 * price and count, and picks which price and error panels show from inShop, isShoppingList,
 * buyItemType and the item's fields. Binding can also write ui_checked back into the shared list
 * items. The plus button sends clicks to ShoppingListHandler.onItemClick, and only the constructor
 * that takes a handler sets that field.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.ShoppingListHandler;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ImageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.ItemThumbView;

public class PurchaseAdapter extends BaseAdapter {
    private ArrayList<CommonItemM> list;
    private ImageCacheManager iconImageManager;
    private Context context;
    private LayoutInflater inflater;
    private boolean isShoppingList; // 쇼핑리스트인지
    private PC_Variables.ITEM_TYPE buyItemType; // 아이템 타입
    private boolean inShop;
    private ShoppingListHandler handler;

    /**
     * Base text size as a fraction of screen width, in pixels. On a 720-pixel screen, 720 * 0.039
     * = 28.08 becomes 28 px for the small labels, and the item name uses 1.2 times that, 33.696,
     * so 33 px.
     */
    public static final double FONT_RATE = 0.039;

    /**
     * Holds the subview lookups for one inflated row. It is stored as the row's tag so recycled
     * rows skip findViewById.
     */
    class ViewHolder {
        View btnCheck;
        View layShippingPrice;
        View layPurchasePrice;
        TextView txtShippingPrice;
        TextView txtShippingTag;
        TextView txtPriceTag;
        TextView txtErrMsg;
        TextView txtErrHave;
        TextView txtItemName;
        TextView txtPrice;
        TextView txtItemCnt;
        ItemThumbView imgItemPic;
        ImageView imgPlus;
        RelativeLayout imgRecipeCategoryDigi;
    }

    /**
     * All rows share this one listener. It reads parent, row view and position from tags that
     * getView rewrites on every bind, so a recycled plus button reports its current position, and
     * view.getId() tells the handler which control was pressed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            handler.onItemClick((AdapterView<?>) view.getTag(R.id.TAG_SHOPLIST_PARENT), (View) view.getTag(R.id.TAG_SHOPLIST_VIEW), (Integer) view.getTag(R.id.TAG_SHOPLIST_POSITION), view.getId());
        }
    };

    /**
     * Takes both the inflater's context and the resource context from handler.getBaseContext().
     */
    public PurchaseAdapter(ShoppingListHandler handler, ArrayList<CommonItemM> list, boolean isShoppingList, PC_Variables.ITEM_TYPE buyItemType, ImageCacheManager imageManager) {
        this.inflater = LayoutInflater.from(handler.getBaseContext());
        this.list = list;
        this.iconImageManager = imageManager;
        this.isShoppingList = isShoppingList;
        this.buyItemType = buyItemType;
        this.context = handler.getBaseContext();
        this.handler = handler;
    }

    /**
     * Leaves handler unset, while clickListener calls handler when the plus button is pressed.
     */
    public PurchaseAdapter(Context context, ArrayList<CommonItemM> list, boolean isShoppingList, PC_Variables.ITEM_TYPE buyItemType, ImageCacheManager imageManager) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.iconImageManager = imageManager;
        this.isShoppingList = isShoppingList;
        this.buyItemType = buyItemType;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as an empty list.
        if (list == null)
            return 0;
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list == null)
            return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // fitLayout runs only for a freshly inflated row, so each row view is scaled once. A
        // recycled view keeps the price margin chosen when it was first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itm_shopping, null);
            convertView = fitLayout(convertView);

            holder = new ViewHolder();
            holder.btnCheck = convertView.findViewById(R.id.i_btn_check);
            holder.layShippingPrice = convertView.findViewById(R.id.i_lay_shipping_price);
            holder.layPurchasePrice = convertView.findViewById(R.id.i_lay_purchase_price);
            holder.txtShippingPrice = (TextView) convertView.findViewById(R.id.i_txt_shipping_price);
            holder.txtShippingTag = (TextView) convertView.findViewById(R.id.i_txt_l_shipping_price);
            holder.txtErrMsg = (TextView) convertView.findViewById(R.id.i_txt_error_message);
            holder.txtErrHave = (TextView) convertView.findViewById(R.id.i_txt_error_already_have);
            holder.txtPriceTag = (TextView) convertView.findViewById(R.id.i_txt_purchase_price_tag);
            holder.txtItemName = (TextView) convertView.findViewById(R.id.i_txt_item_name);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.i_txt_purchase_price);
            holder.txtItemCnt = (TextView) convertView.findViewById(R.id.i_txt_item_total_count);
            holder.imgItemPic = (ItemThumbView) convertView.findViewById(R.id.i_img_item_pic);
            holder.imgPlus = (ImageView) convertView.findViewById(R.id.i_img_plus_seed_count);
            holder.imgRecipeCategoryDigi = (RelativeLayout) convertView.findViewById(R.id.i_lay_stomachpoint_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CommonItemM item = (CommonItemM) getItem(position);
        view = convertView;

        // 코코열매 아이템의 경우에는 해당 개수를 업데이트 하기 위해 +버튼을 표시한다.
        if (buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT && isShoppingList) {
            // The tags are set on each bind because the same button moves between positions when
            // rows are recycled.
            holder.imgPlus.setVisibility(View.VISIBLE);
            holder.imgPlus.setOnClickListener(clickListener);
            holder.imgPlus.setTag(R.id.TAG_SHOPLIST_VIEW, view);
            holder.imgPlus.setTag(R.id.TAG_SHOPLIST_PARENT, parent);
            holder.imgPlus.setTag(R.id.TAG_SHOPLIST_POSITION, position);
        } else if (isShoppingList) {

            holder.imgPlus.setVisibility(View.GONE);
        } else {

            holder.imgPlus.setVisibility(View.GONE);
        }

        // Builds the item code that picks the thumbnail folder. For example, itemno 105 with
        // itemtype "hair" gives "105_thair", and itemtype "bag" gives "105_bag".
        StringBuilder sb = new StringBuilder();

        sb.append(item.itemno);
        sb.append("_");

        // 헤어 아이템의 path를 만들어냄
        if (TextUtils.equals(item.itemtype, "hair"))
            sb.append("thair");
        else
            sb.append(item.itemtype);

        String itemCode = sb.toString();

        // btype이 있는 경우
        if (TextUtils.isEmpty(item.btype) == false) {
            // 경로값 얻기
            String path = PC_ItemFolderPolicy.getPathByBtype(item.btype, itemCode);
            DebugManager.printLog(path);
            if (path != null) {
                iconImageManager.findFromLocal(context, path, holder.imgItemPic.getThumbImageView(), true, true, 0, 0);
            }

            // A positive stomachpoint is drawn as digit images. Zero or a negative value hides the
            // badge.
            if (item.stomachpoint > 0) {
                holder.imgRecipeCategoryDigi.setVisibility(View.VISIBLE);
                ImageUtil.digitToImage(context, holder.imgRecipeCategoryDigi, item.stomachpoint);
            } else {
                holder.imgRecipeCategoryDigi.setVisibility(View.GONE);
            }

            holder.imgItemPic.setGumballIcon(item.isGumball);
        } else {
            holder.imgRecipeCategoryDigi.setVisibility(View.GONE);
        }

        // 가챠인 경우
        if (item.isGumball) {
            ((ImageView) holder.btnCheck).setImageResource(R.drawable.no_gift);
            view.findViewById(R.id.i_lay_blinder).setVisibility(View.VISIBLE);
        }

        // Resets the row to a baseline on each bind: messages and count hidden, check button
        // shown. The branches below then reveal only what applies.
        holder.txtItemName.setText(item.itemname);
        holder.txtPrice.setText(item.price + "");
        holder.txtErrMsg.setVisibility(View.GONE);
        holder.txtErrHave.setVisibility(View.GONE);
        holder.txtItemCnt.setVisibility(View.GONE);
        holder.btnCheck.setVisibility(View.VISIBLE);

        // 구매인 경우
        if (inShop) {
            // The purchase view outside the shopping list shows a shipping price fixed at "0".
            if (isShoppingList == false) {
                holder.layShippingPrice.setVisibility(View.VISIBLE);
                holder.txtShippingPrice.setText("0");
                holder.txtErrMsg.setVisibility(View.GONE);
            } else {
                // In the shopping list the count starts at "1 ". The trailing space is kept when
                // the owned count replaces it below.
                holder.txtItemCnt.setVisibility(View.VISIBLE);
                holder.txtItemCnt.setText("1 ");
                holder.txtErrMsg.setVisibility(View.GONE);

                // 구매하기를 하는경우 가진 아이템은 구매할 수 없다. 다만 코코열매인 경우에는 구매할 수 있음
                if (item.count > 0 && buyItemType != PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
                    holder.txtErrHave.setVisibility(View.VISIBLE);
                    holder.txtErrHave.setText(R.string.m_already_owned);
                } else if (item.count > 0 && buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
                    holder.txtItemCnt.setText(item.count + " ");

                    // Ratio of screen width to the 640 reference. On a 720-pixel screen the price
                    // panel moves to a left margin of (int)(1.125 * 183) = 205 px, making room for
                    // the wider count.
                    double SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;


                    LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, holder.layPurchasePrice, (int) (SCR_WIDTH * 183d), -100000, -100000, -100000);
                }

                // Shopping-list rows show only the item price, so the price tag and shipping
                // labels are hidden.
                holder.txtPriceTag.setVisibility(View.GONE);
                holder.txtShippingPrice.setVisibility(View.GONE);
                holder.txtShippingTag.setVisibility(View.GONE);
            }

            // Even in the shop, presentyn equal to "N" disables the row. The price panels are
            // hidden, the cannot-send message shows, the item is unchecked in the model and the
            // check button is removed.
            if (item.presentyn != null && item.presentyn.equals("N")) {

                holder.layShippingPrice.setVisibility(View.GONE);
                holder.layPurchasePrice.setVisibility(View.GONE);
                holder.txtErrMsg.setVisibility(View.VISIBLE);
                holder.txtErrMsg.setText(R.string.m_cant_send_presnet_item);
                item.ui_checked = false;
                holder.btnCheck.setVisibility(View.GONE);
            }
            // 선물할 수 없는 아이템인 경우
        } else if (TextUtils.isEmpty(item.presentyn) == false && item.isPresent() == false) {
            holder.layShippingPrice.setVisibility(View.GONE);
            holder.layPurchasePrice.setVisibility(View.GONE);
            holder.txtErrMsg.setVisibility(View.VISIBLE);
            holder.txtErrMsg.setText(R.string.m_cant_send_presnet_item);
            item.ui_checked = false;

            // 아이템이 있는경우
        } else if (item.count > 0) {
            holder.txtShippingPrice.setVisibility(View.VISIBLE);
            holder.layPurchasePrice.setVisibility(View.GONE);
            holder.txtErrMsg.setVisibility(View.GONE);

            String shippingPrice = "" + item.price;
            DebugManager.printError("shippingPrice : " + shippingPrice);
            holder.txtShippingPrice.setText(shippingPrice);
        } else {
            holder.layShippingPrice.setVisibility(View.GONE);
            holder.layPurchasePrice.setVisibility(View.GONE);
            holder.txtErrMsg.setVisibility(View.VISIBLE);
            holder.txtErrMsg.setText(R.string.m_cant_give_last_one);
        }

        // Runs after the branches so the selection mirrors any ui_checked reset made above.
        holder.btnCheck.setSelected(item.ui_checked);

        return view;
    }

    /**
     * Bind logic reads inShop on the next getView. The price margin in fitLayout uses it only for
     * rows inflated afterwards.
     */
    public void setInShop(boolean status) {

        inShop = status;
    }

    /**
     * 각종 정보 수치 조절
     */
    private View fitLayout(View view) {

        double SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth;

        double rate = SCR_WIDTH / 640f;

        //-------------//목록 썸네일//-------------//

        FrameLayout layItemPic = (FrameLayout) view.findViewById(R.id.i_lay_item_pic);
        LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) layItemPic.getLayoutParams();
        layParams.width = (int) (SCR_WIDTH * 0.2406d);
        layParams.height = (int) (SCR_WIDTH * 0.2125d);
        layParams.setMargins((int) (rate * 5f), 0, 0, 0);
        layItemPic.setLayoutParams(layParams);

        ItemThumbView imgItemPic = (ItemThumbView) view.findViewById(R.id.i_img_item_pic);
        FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) imgItemPic.getLayoutParams();
        // The thumbnail view copies the frame's size and adds the same 5-reference-pixel left
        // margin.
        iconParams.width = layParams.width;
        iconParams.height = layParams.height;
        iconParams.setMargins((int) (rate * 5f), 0, 0, 0);
        imgItemPic.setLayoutParams(iconParams);

        //-------------//목록 텍스트//-------------//

        LinearLayout.LayoutParams rightParams = null;

        rightParams = (LinearLayout.LayoutParams) ((LinearLayout) view.findViewById(R.id.i_lay_right)).getLayoutParams();
        rightParams.setMargins((int) (0.015d * SCR_WIDTH), 0, 0, 0);
        ((LinearLayout) (view.findViewById(R.id.i_lay_right))).setLayoutParams(rightParams);

        // 아이템 명
        TextView txtItemName = (TextView) view.findViewById(R.id.i_txt_item_name);
        double textSize = SCR_WIDTH * FONT_RATE * 1.2d;
        txtItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);

        LinearLayout.LayoutParams layPriceParams = (LinearLayout.LayoutParams) ((FrameLayout) view.findViewById(R.id.i_lay_price_info)).getLayoutParams();
        layPriceParams.setMargins(0, (int) (0.008d * SCR_WIDTH), 0, 0);
        ((FrameLayout) (view.findViewById(R.id.i_lay_price_info))).setLayoutParams(layPriceParams);

        // The base text size is truncated to whole pixels once and reused for the remaining
        // labels.
        textSize = (int) (SCR_WIDTH * FONT_RATE);
        TextView txtErrorMsg = (TextView) view.findViewById(R.id.i_txt_error_message);
        txtErrorMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        txtErrorMsg.setPadding((int) (0.002d * SCR_WIDTH), (int) (0.002d * SCR_WIDTH), (int) (0.002d * SCR_WIDTH), (int) (0.002d * SCR_WIDTH));
        ViewGroup.MarginLayoutParams layTextParams = (FrameLayout.LayoutParams) txtErrorMsg.getLayoutParams();
        layTextParams.setMargins(0, (int) (0.008d * SCR_WIDTH), 0, 0);
        txtErrorMsg.setLayoutParams(layTextParams);

        TextView txtItemCount = (TextView) view.findViewById(R.id.i_txt_item_total_count);
        txtItemCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);

        RelativeLayout.LayoutParams txtCountLayParams = (RelativeLayout.LayoutParams) txtItemCount.getLayoutParams();
        // The count box is 116 by 38 reference pixels, with 15 reference pixels of right padding.
        txtCountLayParams.width = (int) (rate * 116f);
        txtCountLayParams.height = (int) (rate * 38f);
        txtCountLayParams.setMargins(0, (int) (0.008d * SCR_WIDTH), 0, 0);
        txtItemCount.setLayoutParams(txtCountLayParams);
        txtItemCount.setPadding(0, 0, (int) (rate * 15f), 0);


        // 배송비
        TextView txtShippingTag = (TextView) view.findViewById(R.id.i_txt_l_shipping_price);
        txtShippingTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);

        TextView txtShippingPrice = (TextView) view.findViewById(R.id.i_txt_shipping_price);
        txtShippingPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        layTextParams = (LinearLayout.LayoutParams) txtShippingPrice.getLayoutParams();
        layTextParams.setMargins((int) (0.02d * SCR_WIDTH), 0, 0, 0);
        txtShippingPrice.setLayoutParams(layTextParams);

        // setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly:
        // 5% by 5.31% of screen width, for example 36 by 38 px on 720.
        Drawable draDona = context.getResources().getDrawable(R.drawable.ico_shoppinglist_dona);
        int donaWidht = (int) (0.05d * SCR_WIDTH);
        int donaHeight = (int) (0.0531d * SCR_WIDTH);

        draDona.setBounds(0, 0, donaWidht, donaHeight);
        txtShippingPrice.setCompoundDrawables(null, null, draDona, null);


        //--------//포인트//--------//

        LinearLayout lay = (LinearLayout) view.findViewById(R.id.i_lay_purchase_price);
        FrameLayout.LayoutParams pointParams = (FrameLayout.LayoutParams) lay.getLayoutParams();
        // Purchase rows outside the shopping list place the price at 163 reference pixels, and all
        // others at 117.
        if (inShop && !isShoppingList) {
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_purchase_price), (int) (rate * 163f), -100000, -100000, -100000);
        } else {
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_purchase_price), (int) (rate * 117f), -100000, -100000, -100000);
        }

        TextView txtLPointPrice = (TextView) view.findViewById(R.id.i_txt_purchase_price_tag);
        txtLPointPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);

        TextView txtPointPrice = (TextView) view.findViewById(R.id.i_txt_purchase_price);
        txtPointPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
        layTextParams = (LinearLayout.LayoutParams) txtPointPrice.getLayoutParams();
        layTextParams.setMargins((int) (0.02d * SCR_WIDTH), 0, 0, 0);
        txtPointPrice.setLayoutParams(layTextParams);

        // The icon is loaded again for the second label, and its bounds are set before it is
        // attached.
        draDona = context.getResources().getDrawable(R.drawable.ico_shoppinglist_dona);
        draDona.setBounds(0, 0, donaWidht, donaHeight);
        txtPointPrice.setCompoundDrawables(null, null, draDona, null);


        //------------//버튼//------------//

        ImageView button = (ImageView) view.findViewById(R.id.i_btn_check);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        // The check button is a square, 7.19% of screen width, with a 1% margin on every side.
        btnParams.width = btnParams.height = (int) (0.0719d * SCR_WIDTH);
        btnParams.setMargins((int) (0.01d * SCR_WIDTH), (int) (0.01d * SCR_WIDTH), (int) (0.01d * SCR_WIDTH), (int) (0.01d * SCR_WIDTH));
        button.setLayoutParams(btnParams);

        //------------//상점//-----------//

        TextView txtErrHave = (TextView) view.findViewById(R.id.i_txt_error_already_have);
        // The already-owned notice uses 0.8 times the base font size.
        txtErrHave.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * FONT_RATE * 0.8d));

        // The plus icon is 54 by 38 reference pixels, and its -14 left margin pulls it over the
        // neighbouring view.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.RELATIVE, view.findViewById(R.id.i_img_plus_seed_count),
                (int) (-14 * rate), 0, 0, 0, (int) (54f * rate), (int) (38f * rate));

        return view;
    }

}
