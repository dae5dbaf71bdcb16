/*
 * Shows a popup list of gacha tickets inside the frame supplied by AbstractBaseListUIHandler,
 * using inflated top, body and footer layouts scaled by mFactorSW. The header count comes from
 * PocketColonyDirector once, when getTop inflates it, and not from the list result. initList
 * styles the ListView and calls fetchGachaTicketList, which asks GachaThread for one page of
 * tickets. Through a PocketColonyListener, the rows are then wrapped in a GachaTicketListAdapter
 * on the UI thread. The header note button opens a caution dialog.
 */
package kr.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.adapter.GachaTicketListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.service.gacha.GachaThread;
import kr.elbeza.minime.utility.LayoutUtil;

public class GachaTicketListHandler extends AbstractBaseListUIHandler {

    /**
     * Page size sent with each ticket request, so at most ten rows are asked for per fetch.
     */
    private final static int RECORED_PER_PAGE = 10;
    private final int PAGE = 0;

    /**
     * Paging cursor passed to GachaThread.ticketList; nothing in this class assigns it, so every
     * request sends its default of 0.
     */
    private long mLastRowNo;


    @Override
    public Bitmap getTitleBitmap() {

        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_gacha_ticket);
    }

    @Override
    public void finalize() {

    }

    @Override
    public View getHeader() {

        return null;
    }

    @Override
    public View getBottom() {

        return null;
    }

    @Override
    public View getTop() {
        FrameLayout header = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_ticket_list_header, null);

        // This label is a local; nothing later in this class changes its text, so a fetch does not
        // update the count.
        TextView ticketCnt = (TextView)header.findViewById(R.id.i_txt_ticket_count);
        // The string resource is formatted with the director's current gacha count, turned into
        // text with String.valueOf.
        ticketCnt.setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header, String.valueOf(PocketColonyDirector.getInstance().getGachaCount())));

        header = (FrameLayout) fitTopLayout(header);

        return header;
    }

    @Override
    public View getBody(View body) {
        // Makes the header note button visible; handleButtons turns its click into the caution
        // dialog.
        mBtnHeaderNote.setVisibility(View.VISIBLE);

        // The caller's list view is added to the bg_popuplist_mid frame of the shared list body
        // layout.
        FrameLayout bodyLayout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);
        ((FrameLayout)bodyLayout.findViewById(R.id.bg_popuplist_mid)).addView(body);

        bodyLayout = (FrameLayout) fitBodyLayout(bodyLayout);

        return bodyLayout;
    }

    @Override
    public View getFooter() {

        FrameLayout footer = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_common_list, null);
        footer = (FrameLayout) fitFooterLayout(footer);

        return footer;
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    }

    @Override
    public void initList(ListView listView, Bundle args) {

        // Opaque ARGB colour literal: alpha FF, then red FF, green E3, blue 83.
        setBackgroundColor(0xFFFFE383);

        // A transparent selector means tapped rows show no highlight, which matches onItemClick
        // doing nothing.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
        // Divider height is 4 design units scaled by mFactorSW, for example 8 px when the factor
        // is 2.
        listView.setDividerHeight((int)(4 * mFactorSW));

        // Passing true shows the loading message and reports a failed load in a dialog.
        fetchGachaTicketList(true);
    }

    @Override
    public boolean handleButtons(View view) {
        // Returns false in every case, including after the caution dialog has been opened.
        switch (view.getId()) {

            case R.id.i_btn_note_header:
                Bundle data = CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), getString(R.string.m_gacha_coution_msg_01));
                showDialog(AbstractCommonDialog.DID_CAUTION, data);
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Requests RECORED_PER_PAGE tickets starting at mLastRowNo and rebuilds the list when the
     * answer comes. showLoading controls both the loading message and whether a failure is
     * reported; with false, failures are silent.
     */
    public void fetchGachaTicketList(final boolean showLoading){

        // getActivity() must be an AbsoluteActivity, or the cast throws ClassCastException before
        // any request is made.
        GachaThread.ticketList("", RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity)getActivity(), false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object resultData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the loading indicator first, so it is cleared on every outcome.
                        showLoading(false, "");
                        if (result.isSuccess()) {
                            // A success with null resultData falls through to the failure dialog
                            // below.
                            if (resultData != null) {

                                GachaM.TicketListResultData data = (GachaM.TicketListResultData)resultData;
                                // Non-null data with null items still reaches the return below, so
                                // the old list stays and no dialog is shown.
                                if (data.items != null) {
                                    // More rows remain: append a placeholder item for the loader row
                                    if (data.rowno > -1) {
                                        // For example, 10 tickets with rowno 10 give the adapter
                                        // 11 entries, the last flagged ui_loader; rowno -1 leaves
                                        // the 10 entries as they are.
                                        GachaM.TicketListResultData.Item loader = new GachaM.TicketListResultData.Item();
                                        loader.ui_loader = true;
                                        data.items.add(loader);
                                    }

                                    // Replaces the shown list; the adapter gets the items and
                                    // rowno, plus a fixed empty string and two zeros.
                                    setNewListData(new GachaTicketListAdapter(getActivity(), data.items, data.rowno, "", 0, 0));
                                }
                                // Skips the dialog, so only a failed result or a null resultData
                                // reaches the code below.
                                return;
                            }
                        }
                        // Without showLoading, a failed load produces no message.
                        if (showLoading){
                            Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                        }
                    }
                });
            }
        });


        // Runs only after ticketList has been called with the listener, and only when showLoading
        // is true.
        if (showLoading)
            prepareToReceiveNewListData(getString(R.string.m_loading_article));
    }

    /**
     * Scales the top frame by mFactorSW: 15-unit side margins, 22-unit corner and edge pieces, and
     * a 250 by 44 count label with 20-unit text. For example, with a factor of 1.5 the label
     * becomes 375 by 66 px with 30 px text.
     */
    private View fitTopLayout(View header) {

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, header.findViewById(R.id.bg_popuplist), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.bg_popuplist_lt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.bg_popuplist_mt), -100000, (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.bg_popuplist_rt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.bg_popuplist_mr_sub), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, header.findViewById(R.id.bg_popuplist_ml_sub), (int) (22 * mFactorSW), -100000);

        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, header.findViewById(R.id.i_txt_ticket_count), (int) (250 * mFactorSW), (int) (44 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, header.findViewById(R.id.i_txt_ticket_count),(int)(4*mFactorSW), (int)(15*mFactorSW), -100000, (int)(15*mFactorSW));
        ((TextView) header.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));
        ((TextView) header.findViewById(R.id.i_txt_ticket_count)).setPadding(0,0,(int) (15 * mFactorSW),0);


        return header;
    }

    /**
     * Gives the body the same 15-unit side margins and 22-unit side strips as the header pieces,
     * so the edges line up.
     */
    private View fitBodyLayout(View body) {

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.bg_popuplist_middle), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr), (int) (22 * mFactorSW), -100000);

        return body;
    }

    /**
     * Bottom piece of the frame: 15-unit side and bottom margins, 22 by 46 corners and a 46-high
     * middle strip, all multiplied by mFactorSW.
     */
    private View fitFooterLayout(View footer) {

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.bg_popuplist_buttom), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), (int) (15 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_lb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_mb), -100000, (int) (46 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_rb), (int) (22 * mFactorSW), (int) (46 * mFactorSW));

        return footer;
    }
}
