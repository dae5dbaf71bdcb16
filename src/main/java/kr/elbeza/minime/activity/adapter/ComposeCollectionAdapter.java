/*
 * Lays out a collection grid of composed items, three per row. Each row is a List of three Integer
 * indices into the item list given at construction, and a negative index marks an empty slot. Rows
 * are appended through add, and getCount is the number of rows added. getView builds a row once,
 * with every size taken as a fraction of screen width, and caches the per-column child views. On
 * each bind it clears every column and re-adds its item view, which makeUserItem fills with a
 * thumbnail chosen by item kind and owned or not-owned styling.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.composegacha.ComposeGachaM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class ComposeCollectionAdapter extends BaseAdapter {
    public static final double FONT_RATE = 0.039;
    private String itemkind = null;		// "P", "R", "U"

    private Context context;

    private	ImageCacheManager iconImageManager;
    /**
     * Each entry is one row whose first three elements are Integer indices into composedItemList;
     * the list starts empty and only add fills it.
     */
    private List<List> items;
    private LayoutInflater	inflater;
    List<ComposeGachaM.CollectionResultData.Item> composedItemList;
    // CTOR()
    public ComposeCollectionAdapter(Activity context, ImageCacheManager iconImageManager, List<ComposeGachaM.CollectionResultData.Item> composedItemList, String itemkind) {
        this.inflater = (LayoutInflater)context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.items = new ArrayList<List>();
        this.composedItemList = composedItemList;
        this.iconImageManager = iconImageManager;
        this.context = context;
        this.itemkind = itemkind;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.items == null || position < 0 || position >= this.items.size())
            return null;
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row must hold at least three Integers, because getView reads indices 0 to 2; a negative
     * first index turns the whole row into a blank spacer.
     */
    public void add(List<Integer> item) {
        this.items.add(item);
    }

    public class ViewHolder {
        public LinearLayout llay_cols;
        public View v_blank;

        public class UserItem{
            public FrameLayout flay_col;
            public FrameLayout flay_item;
            public ImageView iv_frame;
            public ImageView iv_thumb;
            public TextView tv_name;
            public ImageView iv_get;
        }

        public UserItem[] userItem;
    }

    @Override
    public View	getView(int rowIndex, View v, ViewGroup vg) {
        ViewHolder holder;
        // Every size below is a fraction of this width, so the grid scales with the screen and not
        // with density.
        int SW = PC_Variables.getDisplayMetrics(null).screenWidth;

        if (v == null) {
            v = inflater.inflate(R.layout.itm_compose_user_item_row, null); //common

            holder = new ViewHolder();

            // layout
            holder.llay_cols = (LinearLayout)v.findViewById(R.id.i_lay_cols);
            // Top padding of 2% of width, e.g. 21 px on a 1080 px wide screen.
            holder.llay_cols.setPadding(0, (int)(SW * 0.02), 0, 0);

            // blank
            holder.v_blank = v.findViewById(R.id.i_view_blank);
            FrameLayout.LayoutParams paramBlank = (FrameLayout.LayoutParams) holder.v_blank.getLayoutParams();
            // The spacer is 20% of width tall, e.g. 216 px on a 1080 px wide screen.
            paramBlank.height = (int) (SW * 0.2);
            holder.v_blank.setLayoutParams(paramBlank);

            // 4번째 col는 gone한다.
            v.findViewById(R.id.i_lay_compose_item_col_4).setVisibility(View.GONE);

            // user items
            holder.userItem = new ViewHolder.UserItem[3];
            for (int colIdx = 0; colIdx < 3; colIdx++) {
                // flay_col
                holder.userItem[colIdx] = holder.new UserItem();
                // Columns are found by adding colIdx to the first column's id, so the three column
                // ids must be consecutive integers.
                holder.userItem[colIdx].flay_col = (FrameLayout)v.findViewById(R.id.i_lay_compose_item_col_1 + colIdx);

                // flay_item
                holder.userItem[colIdx].flay_item = (FrameLayout)inflater.inflate(R.layout.itm_compose_collection_item, null);
                holder.userItem[colIdx].iv_frame = (ImageView)holder.userItem[colIdx].flay_item.findViewById(R.id.i_img_frame);
                holder.userItem[colIdx].iv_thumb = (ImageView)holder.userItem[colIdx].flay_item.findViewById(R.id.i_img_thumb);
                holder.userItem[colIdx].tv_name = (TextView)holder.userItem[colIdx].flay_item.findViewById(R.id.i_txt_name);
                holder.userItem[colIdx].iv_get = (ImageView)holder.userItem[colIdx].flay_item.findViewById(R.id.i_img_get_label);

                // iv_frame
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)holder.userItem[colIdx].iv_frame.getLayoutParams();
                param.width = (int)(SW * 0.3);
                // The frame is 30% by 39.38% of width, e.g. 324 by 425 px on a 1080 px wide
                // screen.
                param.height = (int)(SW * 0.3938);
                holder.userItem[colIdx].iv_frame.setLayoutParams(param);

                // iv_thumb
                param = (FrameLayout.LayoutParams)holder.userItem[colIdx].iv_thumb.getLayoutParams();
                // The thumbnail is 24.06% by 21.25% of width and sits 6.5% of width below the
                // frame's top.
                param.width = (int)(SW * 0.2406);
                param.height = (int)(SW * 0.2125);
                param.setMargins(0, (int)(SW * 0.065), 0, 0);
                holder.userItem[colIdx].iv_thumb.setLayoutParams(param);

                // tv_name
                holder.userItem[colIdx].tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SW * FONT_RATE * 0.85));
                FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams)holder.userItem[colIdx].tv_name.getLayoutParams();
                lparam.setMargins(0, 0, 0, (int)(SW * 0.03));
                lparam.width = (int)(SW * 0.26);
                holder.userItem[colIdx].tv_name.setLayoutParams(lparam);

                // iv_get_label
                FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams)holder.userItem[colIdx].iv_get.getLayoutParams();
                param2.width = (int)(SW * 0.2844);
                param2.height = (int)(SW * 0.0844);
                holder.userItem[colIdx].iv_get.setLayoutParams(param2);
            }

            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        List items = (List)getItem(rowIndex);
        if (items == null)
            return v;

        int idx_1 = ((Integer)items.get(0)).intValue();
        // Only the first index is checked; a negative value means the row holds no items, so the
        // columns are hidden and the spacer takes their place.
        if (idx_1 < 0) {
            // 3개의 item이 다 나왔는데 아직 더이상 item이 없는 마지막 row요소
            holder.llay_cols.setVisibility(View.GONE);
            holder.v_blank.setVisibility(View.VISIBLE);
            return v;
        }
        holder.llay_cols.setVisibility(View.VISIBLE);
        holder.v_blank.setVisibility(View.GONE);

        for (int colIdx = 0; colIdx < 3; colIdx++) {
            // 상태초기화
            holder.userItem[colIdx].flay_col.removeAllViews();

            // items 구성
            int idx = ((Integer)items.get(colIdx)).intValue();
            FrameLayout flayItem = makeUserItem(idx, holder.userItem[colIdx]);

            // items를 row에 추가
            holder.userItem[colIdx].flay_col.addView(flayItem);
        }

        return v;
    }

    FrameLayout makeUserItem(int itemIndex, ViewHolder.UserItem userItem) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining items stay in
        // their columns.
        if (itemIndex < 0) {
            // item이 아직 없는 경우
            userItem.flay_item.setVisibility(View.INVISIBLE);
            return userItem.flay_item;
        }
        userItem.flay_item.setVisibility(View.VISIBLE);

        // A non-negative index must be below the size of composedItemList.
        ComposeGachaM.CollectionResultData.Item item = composedItemList.get(itemIndex);

        // The file name joins number and type, e.g. itemno 12 and itemtype 3 give "12_3".
        String fname = item.itemno + "_" + item.itemtype;
        String fpath = getPathFromItemKind(fname);
        if (fpath != null) {
            iconImageManager.findFromLocal(this.context, fpath, userItem.iv_thumb, false);
        }

        // Owned items show the get label, the lit frame and orange text; the others show the off
        // frame and near-white text.
        if (item.hasGot()) {
            // get한 item인 경우
            userItem.iv_get.setVisibility(View.VISIBLE);
            userItem.iv_frame.setImageResource(R.drawable.bgi_compose_collection_item);
            userItem.tv_name.setTextColor(Color.rgb(242, 165, 42));
        } else {
            // get하지 않은 item인 경우
            userItem.iv_get.setVisibility(View.GONE);
            userItem.iv_frame.setImageResource(R.drawable.bgi_compose_collection_item_off);
            userItem.tv_name.setTextColor(Color.rgb(242, 242, 242));
        }

        userItem.tv_name.setText(item.itemname);

        return userItem.flay_item;
    }

    /**
     * Maps itemkind "P", "R" or "U" to the matching folder policy path for the name, and logs the
     * inputs; a null or other kind returns an empty string.
     */
    private String getPathFromItemKind(String fname) {
        String fpath = "";
        DebugManager.printLog("---- fname=" + fname + " itemkind=" + itemkind + " ----");
        if (itemkind != null) {
            if (itemkind.equals("P"))
                return PC_ItemFolderPolicy.planetImagePathWithName(fname);
            else if (itemkind.equals("R"))
                return PC_ItemFolderPolicy.objectImagePathWithName(fname);
            else if (itemkind.equals("U"))
                return PC_ItemFolderPolicy.itemImagePathWithName(fname);
        }
        return fpath;
    }
}
