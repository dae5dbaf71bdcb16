/*
 * Shows a list of medals fetched from the server, each row with a medal thumbnail, its name and a
 * formatted user count. initList builds a hidden empty-state view, attaches it to the ListView and
 * then calls fetchList, which starts a MedalThread on the medal-list RPC path and shows a loading
 * indicator. When the thread reports back, success stores the result in medalGroup and installs a
 * new MedalGroupAdapter on the UI thread; failure shows a notification dialog with the error text.
 * Every size, margin and text size is a fixed number multiplied by mFactorSW, and the layout-param
 * and view fields are scratch slots shared by the fitting methods.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.medal.MedalGroupM;
import kr.elbeza.minime.service.medal.MedalThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.CommonListBodyView;
import kr.elbeza.minime.view.ItemThumbView;

public class MedalGroupHandler extends AbstractBaseListUIHandler {

    public static final double FONT_RATE = 0.039;

    public static final String MEDAL_GROUP = "MEDALGROUP";

    private ImageCacheManager cacheManager;
    /**
     * Written from the MedalThread completion callback and read by MedalGroupAdapter; it stays
     * null until the first successful fetch, so the adapter reports zero rows before then.
     */
    private MedalGroupM.Medalist medalGroup;
    /**
     * This field, rllp, rl, ll, iv and tv are overwritten on each fitting call and only hold
     * whatever view or params were handled last, so no code should rely on their values
     * afterwards.
     */
    private LinearLayout.LayoutParams lllp;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout.LayoutParams listFllp;
    private RelativeLayout rl;
    private LinearLayout ll;
    private ImageView iv;
    private TextView tv;
    /**
     * Set by fitLayoutEmptyView; fetchList's success callback dereferences this and emptyTxt, so
     * initList must fit the empty view before it fetches.
     */
    private ImageView emptyLogo;
    private TextView emptyTxt;

    @Override
    public void finalize() { }

    @Override
    public View getTop() {
        return null;
    }

    @Override
    public Bitmap getTitleBitmap() {
        return null;
    }

    @Override
    public View getHeader() {
        FrameLayout.LayoutParams flp;
        LinearLayout header = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_metal_list, null);
        FrameLayout frame = (FrameLayout) header.findViewById(R.id.i_lay_title);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) frame.getLayoutParams();
        // The title frame height scales with mFactorSW, e.g. a factor of 1.5 gives 183 px from
        // 122.
        lp.height = (int)(122 * mFactorSW);
        frame.setLayoutParams(lp);

        BitmapDrawable image = (BitmapDrawable)getResources().getDrawable(R.drawable.bgi_title_metal_list);
        if (image != null){
            ImageView img = (ImageView)header.findViewById(R.id.metal_header_title);
            img.setImageDrawable(image);
            Bitmap bmp = image.getBitmap();
            int h = bmp.getHeight();
            int w = bmp.getWidth();
            // The title image is sized from its own bitmap, e.g. a 300x60 bitmap with a factor of
            // 2 is laid out at 600x120, and is placed 10 scaled pixels from the top.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, img, -100000, (int)(10 * mFactorSW), (int)(mFactorSW * w), (int)(mFactorSW * h));
        }

        Button btn = (Button)header.findViewById(R.id.i_btn_close_all);
        flp = (FrameLayout.LayoutParams)btn.getLayoutParams();
        flp.width = (int)(72 * mFactorSW);
        flp.height = (int)(78 * mFactorSW);
        // The close button keeps a fixed 72x78 design size offset 552 units from the left, all
        // scaled by the same factor.
        flp.leftMargin = (int)(552 * mFactorSW);
        flp.topMargin = (int)(10 * mFactorSW);
        btn.setLayoutParams(flp);

        return header;
    }

    @Override
    public View getBody(View list) {
        FrameLayout body = new CommonListBodyView(getActivity(), ListId.MEDALGROUP_LIST, mRmpManager);

        if (list != null) {
            ListView listView = (ListView)list;
            // A fully transparent selector stops rows from drawing a highlight when pressed.
            listView.setSelector(new ColorDrawable(0));
            listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
            listView.setDividerHeight((int)(mFactorSW*4));
            listFllp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.LEFT | Gravity.TOP);
            // The list is inset by 27 units left and right, 13 at the top and 49 at the bottom,
            // scaled by mFactorSW.
            listFllp.setMargins((int)(mFactorSW * 27), (int)(mFactorSW * 13), (int)(mFactorSW * 27), (int)(mFactorSW * 49));

            body.addView(list, listFllp);
        }

        return body;
    }

    @Override
    public View getFooter() {
        return null;
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public void initList(ListView listview, Bundle extras) {
        cacheManager = ImageCacheManager.getInstance();

        // Opaque ARGB value, since the top byte is ff.
        setBackgroundColor(0xffffe383);

        RelativeLayout logoEmp = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
        logoEmp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts gone; once it is registered as the list's empty view, ListView switches it on
        // only while the adapter reports no rows.
        logoEmp.setVisibility(View.GONE);

        // Also makes the logo and message invisible inside the container, so an empty list shows
        // nothing while the first fetch is still pending.
        fitLayoutEmptyView(logoEmp);

        ((ViewGroup) listview.getParent()).addView(logoEmp);
        listview.setEmptyView(logoEmp);

        // Must run last, because the completion callback touches emptyLogo and emptyTxt, which the
        // previous steps assign.
        fetchList();
    }

    private void fetchList() {
        MedalThread medalThread = new MedalThread("/rpc/medal/v3/medallist");
        medalThread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // The callback may run off the UI thread, so every view change below is posted
                // through runOnUiThread.
                if (result.success) {
                    medalGroup = (MedalGroupM.Medalist)result.getResultData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The empty logo and text are revealed only after a successful fetch,
                            // so an empty result shows the empty-list message rather than a blank
                            // screen.
                            emptyLogo.setVisibility(View.VISIBLE);
                            emptyTxt.setVisibility(View.VISIBLE);
                            // A fresh adapter reads medalGroup on demand, so it sees the data
                            // assigned just above.
                            setNewListData(new MedalGroupAdapter());
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("",
                                            ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
                // The loading indicator is cleared after both outcomes.
                showLoading(false, null);
            }
        });
        medalThread.start();
        // The indicator is requested after the thread has started.
        showLoading(true, "");
    }

    @Override
    public boolean handleButtons(View v) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID aid, Object... obj) {

    }

    /**
     * Reads straight from the outer medalGroup, and each accessor guards against a null result or
     * a null data list.
     */
    public class MedalGroupAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            if (medalGroup == null || medalGroup.data == null)
                return 0;

            // With no fetch yet, count is 0, so getView is not asked for rows and getItem's null
            // return is not dereferenced there.
            return medalGroup.data.size();
        }

        @Override
        public MedalGroupM.Medal getItem(int position) {
            if (medalGroup == null || medalGroup.data == null)
                return null;

            return medalGroup.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (medalGroup == null || medalGroup.data == null)
                return 0;
            else
                return position;
        }

        @Override
        public View getView(int position, View currentView, ViewGroup parent) {
            MedalGroupM.Medal item = getItem(position);

            // Scaled layout params are applied only to freshly inflated rows; a recycled row
            // already carries them, so refitting it would be redundant.
            if (currentView == null) {
                currentView = inflater.inflate(R.layout.itm_medalgroup, parent, false);

                fitGetViewLayout(currentView);
            }

            ItemThumbView imageView = (ItemThumbView)currentView.findViewById(R.id.ivmedal);
            // Loads the thumbnail for this medal's ID through the shared cache into the inner
            // image view of the ItemThumbView.
            cacheManager.findFromLocal(getActivity(), PC_ItemFolderPolicy.questMedalImageWithId(item.medalid), imageView.getThumbImageView(), true, true , 0, 0);

            TextView tv = (TextView)currentView.findViewById(R.id.tvmedal);
            tv.setText(item.name);

            tv = (TextView)currentView.findViewById(R.id.tvmedalcnt);
            // Formats with the default locale's grouping, e.g. 12345 becomes "12,345" under a US
            // locale.
            tv.setText(NumberFormat.getInstance().format(item.userCnt));

            return currentView;
        }
    }

    /**
     * Rescales one freshly inflated row; each child's existing params are cast to its parent's
     * LayoutParams type, so the cast types must match the row layout's nesting.
     */
    void fitGetViewLayout(View view) {
        // listItemView layout
        ViewGroup.LayoutParams vGroup = view.getLayoutParams();
        // Each row is 120 design units tall, e.g. 60 px at a factor of 0.5.
        vGroup.height = (int)(120 * mFactorSW);
        view.setLayoutParams(vGroup);

        // 메달 아이콘 구역
        rl = (RelativeLayout)view.findViewById(R.id.rel_ivmedal);
        lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
        lllp.width = (int)(110 * mFactorSW);
        lllp.leftMargin = (int)(15 * mFactorSW);
        lllp.topMargin = (int)(3 * mFactorSW);
        lllp.bottomMargin = (int)(3 * mFactorSW);
        rl.setLayoutParams(lllp);

        // 메달 정보 구역
        rl = (RelativeLayout)view.findViewById(R.id.ivmedal_detail);
        lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
        lllp.leftMargin = (int)(16 * mFactorSW);
        rl.setLayoutParams(lllp);

        TextView nameView = (TextView)view.findViewById(R.id.tvmedal);
        rllp = (RelativeLayout.LayoutParams)nameView.getLayoutParams();
        rllp.setMargins(0,(int)(12 * mFactorSW),0,0);
        nameView.setLayoutParams(rllp);
        // Text sizes are given in raw pixels after truncation to int, e.g. 24 * 0.7 = 16.8 becomes
        // 16 px.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));

        ll = (LinearLayout)view.findViewById(R.id.tvmedal_medal_count_bg);
        rllp = (RelativeLayout.LayoutParams)ll.getLayoutParams();
        rllp.width = (int)(208 * mFactorSW);
        rllp.height = (int)(38 * mFactorSW);
        // The count background sits 60 scaled units below the top of the detail area, under the
        // name, whose top margin is 12.
        rllp.setMargins(0,(int)(60 * mFactorSW),0,0);
        ll.setLayoutParams(rllp);

        iv = (ImageView)view.findViewById(R.id.icon_gold_total);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(22 * mFactorSW);
        lllp.height = (int)(23 * mFactorSW);
        lllp.setMargins((int)(7 * mFactorSW), 0, 0, 0);
        iv.setLayoutParams(lllp);

        tv = (TextView)view.findViewById(R.id.tvmedal_count_text);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.setMargins((int)(2 * mFactorSW),0,0,0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

        TextView countView = (TextView)view.findViewById(R.id.tvmedalcnt);
        lllp = (LinearLayout.LayoutParams)countView.getLayoutParams();
        lllp.setMargins(0,0, (int)(17 * mFactorSW),0);
        countView.setLayoutParams(lllp);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));

        tv = (TextView)view.findViewById(R.id.tvmedalcnt_mai);
        lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
        lllp.width = (int)(23 * mFactorSW);
        lllp.setMargins(0,0, (int)(10 * mFactorSW),0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

        // 아래 화살표 아이콘
        iv = (ImageView)view.findViewById(R.id.btn_popup_yazirushi);
        lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        lllp.width = (int)(23 * mFactorSW);
        lllp.height = (int)(36 * mFactorSW);
        lllp.setMargins(0,0, (int)(20 * mFactorSW),0);
        iv.setLayoutParams(lllp);
        // The arrow is sized but then hidden with GONE, so it takes no room in the row.
        iv.setVisibility(View.GONE);
    }

    /**
     * Sizes the crying-boy logo and message inside the empty container and keeps references to
     * both so fetchList can reveal them later.
     */
    void fitLayoutEmptyView(View view) {
        emptyLogo = (ImageView)view.findViewById(R.id.img_cryingboy);
        lllp = (LinearLayout.LayoutParams)emptyLogo.getLayoutParams();
        lllp.width = (int)(215 * mFactorSW);
        lllp.height = (int)(216 * mFactorSW);
        emptyLogo.setLayoutParams(lllp);
        // INVISIBLE keeps the logo's space in the layout while hiding it until a fetch succeeds.
        emptyLogo.setVisibility(View.INVISIBLE);

        emptyTxt = (TextView)view.findViewById(R.id.i_txt_message);
        lllp = (LinearLayout.LayoutParams)emptyTxt.getLayoutParams();
        lllp.setMargins((int)(40*mFactorSW),  (int)(40*mFactorSW),  (int)(40*mFactorSW),0);
        emptyTxt.setLayoutParams(lllp);
        emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(26*mFactorSW));
        // The message comes from the medal-group empty-list string resource.
        emptyTxt.setText(R.string.i_list_emp_medal_group);
        emptyTxt.setVisibility(View.INVISIBLE);
    }
}
