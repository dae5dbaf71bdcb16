/*
 * Shows a popup list of gacha tickets inside the frame supplied by AbstractBaseListUIHandler. The
 * top, body and footer slots are filled with inflated layouts whose sizes are scaled by mFactorSW.
 * initList styles the ListView and calls fetchFbGachaTicketList, which asks FbGachaThread for one
 * page of tickets. On the UI thread, the result's count goes into the header and its rows go to
 * FbGachaTicketListAdapter. The ticketCnt field links getTop, which assigns it, to that callback,
 * which writes to it. The header note button opens a caution dialog.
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
import kr.elbeza.minime.activity.adapter.FbGachaTicketListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.CautionDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.fbgacha.FbGachaM;
import kr.elbeza.minime.service.fbgacha.FbGachaThread;
import kr.elbeza.minime.utility.LayoutUtil;

public class FBGachaTicketListHandler extends AbstractBaseListUIHandler {

    /**
     * Page size sent with each ticket request, so at most ten rows are asked for per fetch.
     */
    private final static int RECORED_PER_PAGE = 10;
    private final int PAGE = 0;

    /**
     * Paging cursor passed to FbGachaThread.ticketList; nothing in this class assigns it, so every
     * request sends its default of 0.
     */
    private long mLastRowNo;

    /**
     * Assigned in getTop and written by the fetch callback, so getTop must have run before a
     * successful result arrives.
     */
    private TextView  ticketCnt;

    @Override
    public Bitmap getTitleBitmap() {

        return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_fb_gacha_ticket);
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

        // Kept in the field so the fetch callback can show the total ticket count once the server
        // answers.
        ticketCnt = (TextView)header.findViewById(R.id.i_txt_ticket_count);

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
        // Divider height is 4 design units scaled by mFactorSW, for example 6 px when the factor
        // is 1.5.
        listView.setDividerHeight((int)(4 * mFactorSW));

        // Passing true shows the loading message and reports a failed load in a dialog.
        fetchFbGachaTicketList(true);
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
     * Requests RECORED_PER_PAGE tickets starting at mLastRowNo. The listener posts its work with
     * runOnUiThread because it changes views. showLoading controls both the loading message and
     * whether a failure is reported; with false, failures are silent.
     */
    public void fetchFbGachaTicketList(final boolean showLoading){

        FbGachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the loading indicator first, so it is cleared on both success and
                        // failure.
                        showLoading(false, "");

                        if (result.success) {
                            FbGachaM.FbGachaTicketList resultItems = (FbGachaM.FbGachaTicketList) result.getResultData();

                            // A successful result whose items are null changes nothing, so the
                            // previous list and count stay on screen.
                            if (resultItems.items != null) {

                                // cnt is shown as a bare number by concatenating it with an empty
                                // string.
                                ticketCnt.setText(resultItems.cnt + "");

                                // More rows remain: append a placeholder item for the loader row
                                if (resultItems.rowno > -1) {
                                    // For example, 10 tickets with rowno 10 give the adapter 11
                                    // entries, the last flagged ui_loader; rowno -1 leaves the 10
                                    // entries as they are.
                                    FbGachaM.fbGachaTic loader = new FbGachaM.fbGachaTic();
                                    loader.ui_loader = true;

                                    resultItems.items.add(loader);
                                }

                                // Replaces the shown list with a new adapter that also receives
                                // rowno alongside the items.
                                setNewListData(new FbGachaTicketListAdapter(getActivity(), resultItems.items, resultItems.rowno));
                            }
                        } else {

                            // Without showLoading, a failed load produces no message.
                            if (showLoading) {
                                Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                            }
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
     * a 250 by 44 count label with 20-unit text. For example, with a factor of 2 the label becomes
     * 500 by 88 px with 40 px text and a 30 px right padding.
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
