/*
 * Shows a two-tab screen of gacha tickets: one tab lists the tickets the user holds and the other
 * lists tickets already used, for a normal, special or collabo ticket type. The base list handler
 * builds the screen from getTop, getBody, getFooter and getTitleBitmap, then calls initList, which
 * opens the held-tickets tab. getTitleBitmap stores the ticket code and option that both fetch
 * methods send to GachaThread. Each tab switch bumps a request counter so that a reply from the
 * previous tab is dropped. Each reply is turned into an adapter for the shared list.
 */
package kr.elbeza.minime.activity.list;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.adapter.GachaTicketHistoryListAdapter;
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
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.RmpManager;

/**
 * Every pixel size in this handler is a design value multiplied by mFactorSW and truncated to int;
 * for example, with mFactorSW 1.5 a width of 560 becomes 840 and a height of 52 becomes 78.
 */
public class GachaTicketListWithTabHandler extends AbstractBaseListUIHandler {

    /**
     * Page size passed to GachaThread by both the held-ticket and used-ticket fetches.
     */
    private static final int RECORED_PER_PAGE = 10;

    public static final int NORMAL_TICKET_TYPE = 0;
    public static final int SPECIAL_TICKET_TYPE = 1;
    public static final int COLLABO_TICKET_TYPE = 2;

    /**
     * One of the three TYPE constants; it selects the title image, the ticket code, the caution
     * text and whether the collabo header styling applies.
     */
    private int listTicketType;

    /**
     * The footer tab button currently selected, or null before the first switch; changeTab
     * compares against it to ignore a repeat tap on the same tab.
     */
    private View curTabButton = null;

    private FrameLayout top = null;
    private FrameLayout body = null;
    private FrameLayout list_body = null;
    private LinearLayout bodyHeader = null;
    private LinearLayout ll = null;
    private FrameLayout.LayoutParams listFllp;
    /**
     * Row number sent with each fetch request; both fetches pass the same field.
     */
    private long mLastRowNo;
    /**
     * Bumped on every tab switch; each fetch captures the value it started with and its callback
     * returns early if the value has moved on since.
     */
    private int mTabRequestSeq = 0;

    private ImageView iv = null;
    private FrameLayout.LayoutParams fllp = null;
    private LinearLayout.LayoutParams lllp = null;

    private RmpManager rmpManagaer;
    /**
     * Server ticket code ("G", "SG" or "COLLABO"), filled in by getTitleBitmap; it stays empty
     * until that method runs.
     */
    private String ticketType = "";
    /**
     * Collabo schedule number; the header styles only 1 and 2, and the value is passed to every
     * fetch and adapter.
     */
    private int scheduleId = 0;
    private int gachaOption; // 콜라보 옵션 : 콜라보 뽑기일 때만 사용하고 나머지는 0 이다.

    /**
     * Inflates the header and keeps it in top, which the fetch callbacks later update with the
     * ticket count, so this must run before any fetch reply arrives.
     */
    @Override
    public View getTop() {

        top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_ticket_list_withtab_header, null);

        // For the collabo type, only schedules 1 and 2 set a count background and show the logo;
        // any other schedule leaves both as the layout defines them.
        if (listTicketType == COLLABO_TICKET_TYPE) {
            if (this.scheduleId == 1) {
                ((TextView) top.findViewById(R.id.i_txt_ticket_count)).setBackgroundResource(R.drawable.bgi_collabo_count_1);
                ((ImageView) top.findViewById(R.id.img_collabo_logo)).setVisibility(View.VISIBLE);
            } else if (this.scheduleId == 2) {
                ((TextView) top.findViewById(R.id.i_txt_ticket_count)).setBackgroundResource(R.drawable.bgi_collabo_count_2);
                ((ImageView) top.findViewById(R.id.img_collabo_logo)).setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView) top.findViewById(R.id.i_txt_ticket_count)).setBackgroundResource(R.drawable.bgi_gacha_ticket_count);
            ((ImageView) top.findViewById(R.id.img_collabo_logo)).setVisibility(View.GONE);

        }

        ((TextView) top.findViewById(R.id.i_txt_ticket_count)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_header_withtab, String.valueOf(PocketColonyDirector.getInstance().getGachaCount())));
        ((TextView) top.findViewById(R.id.i_txt_title)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_myticket_withtab));

        // The count shown here comes from the director; a successful fetch later replaces it with
        // the server's ticketCount.
        return fitTopLayout(top);
    }

    /**
     * Builds the content area. When a list view is given, it is wrapped in a vertical layout below
     * a column header that only the used-tickets tab shows; with a null list view only the framed
     * background is returned.
     */
    @Override
    public View getBody(View listView) {

        mBtnHeaderNote.setVisibility(View.VISIBLE);
        // The grey here matches the colour changeTab sets when the held-tickets tab opens.
        setBackgroundColor(Color.parseColor("#FFf6f6f6"));

        body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_gachaticket_withtab_list, null);
        list_body = (FrameLayout) body.findViewById(R.id.bg_popuplist_mid);
        // Sets up the framed content background; changeTab later hides or shows the same
        // bg_content view per tab.
        showContentSquareBg(body);

        if (listView != null) {
            ListView list = (ListView) listView;
            // A ColorDrawable of 0 is fully transparent, so tapped rows get no highlight.
            list.setSelector(new ColorDrawable(0));
            list.setDivider(null);

            ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);

            bodyHeader = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.top_usedtickets, null);
            fitLayoutBodyHeader(bodyHeader);

            // This local shadows the lllp field; the field is only used by showContentSquareBg.
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lllp.width = (int) (560 * mFactorSW);
            lllp.height = (int) (52 * mFactorSW);

            ll.addView(bodyHeader, lllp);

            // Weight 1 lets the list take all height left under the 52-unit column header.
            lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            lllp.weight = 1;
            lllp.setMargins((int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW));
            ll.addView(listView, lllp);

            // The wrapper fills the list_body frame, anchored to its top-left corner.
            listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.TOP);
            listFllp.setMargins((int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW), (int) (0 * mFactorSW));

            list_body.addView(ll, listFllp);
        }

        return fitBodyLayout(body);
    }

    @Override
    public View getBottom() {
        return null;
    }

    @Override
    public View getHeader() {
        return null;
    }

    /**
     * Builds the footer holding the two tab buttons; initList and handleButtons look these buttons
     * up by id, so their ids decide which list loads.
     */
    @Override
    public View getFooter() {

        View ll = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gachaticket_withtab, null);

        LinearLayout llBottom = (LinearLayout) ll.findViewById(R.id.bg_footer_friends_list);

        LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) llBottom.getLayoutParams();
        llParam.setMargins((int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), (int) (10 * mFactorSW));
        llBottom.setLayoutParams(llParam);

        // The held-tickets tab button, sized to 306 by 139 design units with 30-unit text.
        Button tab = (Button) ll.findViewById(R.id.i_btn_friends_list);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) tab.getLayoutParams();
        param.width = (int) (306 * mFactorSW);
        param.height = (int) (139 * mFactorSW);
        tab.setLayoutParams(param);
        tab.setPadding(0, (int) (0 * mFactorSW), 0, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));


        // The used-tickets tab button, given the same size and text size as the first.
        tab = (Button) ll.findViewById(R.id.i_btn_search_list);
        param = (FrameLayout.LayoutParams) tab.getLayoutParams();
        param.width = (int) (306 * mFactorSW);
        param.height = (int) (139 * mFactorSW);
        tab.setLayoutParams(param);
        tab.setPadding(0, (int) (0 * mFactorSW), 0, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * mFactorSW));

        return ll;
    }

    /**
     * Returns the title image for the ticket type and, as a side effect, sets ticketType and
     * gachaOption, which the fetch methods send; it must therefore run before the first fetch.
     */
    @Override
    public Bitmap getTitleBitmap() {
        String path = "";
        if (listTicketType == NORMAL_TICKET_TYPE) {
            path = "kr/image2/shop/gachaticket/title_gachaken@2x.png";
            ticketType = "G";
            // Only the collabo type sends option 1; normal and special send 0.
            gachaOption = 0;
        } else if (listTicketType == SPECIAL_TICKET_TYPE) {
            path = "kr/image2/shop/gachaticket/title_specialGachaList@2x.png";
            ticketType = "SG";
            gachaOption = 0;
        } else if (listTicketType == COLLABO_TICKET_TYPE) {
            path = "kr/images/collabo/ticketlist/bg_title@2x.png";
            ticketType = "COLLABO";
            gachaOption = 1;
        }

        AssetManager am = getBaseContext().getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        // If the asset cannot be opened or read, the exception is printed and null is returned.
        try {
            is = am.open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not decoding succeeded; a failure to
            // close is only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    public void finalize() {

    }

    /**
     * Opens the held-tickets tab, which starts the first fetch.
     */
    @Override
    public void initList(ListView lv, Bundle extra) {
        changeTab(findViewById(R.id.i_btn_friends_list));
        // The notice is shown only when the director's isShopRental flag is set and the preference
        // is still 0.
        if (PocketColonyDirector.getInstance().isShopRental && ResourcesUtil.loadIntPreference("pk_first_time_ticket_list") == 0) {
            // The flag is saved before the dialog is shown, so the notice appears once per install
            // even if the dialog is dismissed at once.
            ResourcesUtil.saveIntPreference("pk_first_time_ticket_list", 1);

            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.harvest_dialog_notice), getString(R.string.l_gacha_ticket_notice)));
        }
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
    }

    /**
     * The note button shows a caution dialog matching the ticket type; the two footer buttons
     * switch tabs. Every path returns false.
     */
    @Override
    public boolean handleButtons(View v) {

        if (v.getId() == R.id.i_btn_note_header) {

            if (listTicketType == NORMAL_TICKET_TYPE) {
                showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_caution_title), getString(R.string.m_gacha_coution_msg_01)));
            } else if (listTicketType == SPECIAL_TICKET_TYPE) {
                showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_caution_special_title), getString(R.string.m_gacha_coution_special_msg_01)));
            } else if (listTicketType == COLLABO_TICKET_TYPE) {
                showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_caution_collabo_title), getString(R.string.m_gacha_coution_collabo_msg_01)));
            }

        } else if (v.getId() == R.id.i_btn_friends_list || v.getId() == R.id.i_btn_search_list) {
            changeTab(v);
        }
        return false;
    }

    /**
     * Sizes the header frame: 15-unit side margins, 22-unit corner and edge pieces, and the count,
     * logo and title rows.
     */
    private View fitTopLayout(View view) {
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mt), -100000, (int) (22 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rt), (int) (22 * mFactorSW), (int) (22 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_sub), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_sub), (int) (22 * mFactorSW), -100000);


        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_ticket_count), (int) (250 * mFactorSW), (int) (44 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_ticket_count), (int) (4 * mFactorSW), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW));
        ((TextView) view.findViewById(R.id.i_txt_ticket_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));
        ((TextView) view.findViewById(R.id.i_txt_ticket_count)).setPadding(0, 0, (int) (55 * mFactorSW), 0);

        ((ImageView) view.findViewById(R.id.img_collabo_logo)).setPadding(0, 0, (int) (55 * mFactorSW), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.img_collabo_logo), (int) (359 * mFactorSW), (int) (19 * mFactorSW));


        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_title), (int) (560 * mFactorSW), (int) (68 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_txt_title), (int) (5 * mFactorSW), 0, (int) (5 * mFactorSW), (int) (0 * mFactorSW));
        ((TextView) view.findViewById(R.id.i_txt_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (34 * mFactorSW));

        return view;
    }

    /**
     * Sizes the middle frame to the same 15-unit side margins and 22-unit edge pieces as the
     * header frame.
     */
    private View fitBodyLayout(View view) {
        // Rmp_ContentMiddle

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_middle), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), (int) (22 * mFactorSW), -100000);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), (int) (22 * mFactorSW), -100000);

        return view;
    }

    /**
     * Switches to the tab for the given button: it resets the list, starts that tab's fetch and
     * then moves the selected state and text colour. body must already exist from getBody.
     */
    private void changeTab(View tab) {

        if (curTabButton == tab) {
            return;
        }
        // Records the tab with the director; the friend-tab slot receives the button id.
        PocketColonyDirector.getInstance().setCurrentTab(37714);
        PocketColonyDirector.getInstance().setCurrentFriendTab(tab.getId());

        // Held-tickets tab: hides the framed background and the column header and shows the
        // held-ticket title.
        if (tab.getId() == R.id.i_btn_friends_list) {

            setBackgroundColor(Color.parseColor("#FFf6f6f6"));
            body.findViewById(R.id.bg_content).setVisibility(View.GONE);

            if (top != null) {
                ((TextView) top.findViewById(R.id.i_txt_title)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_myticket_withtab));
            }

            if (bodyHeader != null) {
                bodyHeader.setVisibility(View.GONE);
            }
            // Bumping the counter before clearing the list makes any reply still pending for the
            // other tab return without changing the list.
            mTabRequestSeq++;
            setNewListData(null);
            fetchGachaTicketList(true);

        } else if (tab.getId() == R.id.i_btn_search_list) {

            body.findViewById(R.id.bg_content).setVisibility(View.VISIBLE);

            if (top != null) {
                ((TextView) top.findViewById(R.id.i_txt_title)).setText(getBaseContext().getString(R.string.l_gacha_ticket_list_usedticket_withtab));
            }
            if (bodyHeader != null) {
                bodyHeader.setVisibility(View.VISIBLE);
            }
            mTabRequestSeq++;
            setNewListData(null);
            fetchGachaHistoryTicketList(true);
        } else {
            // An unknown button id returns before the selection changes, so curTabButton keeps
            // pointing at the previous tab.
            return;
        }

        // Deselects the previous tab and gives it the inactive text colour before the new tab gets
        // the active colour.
        if (curTabButton != null) {
            curTabButton.setSelected(false);
            ((Button) curTabButton).setTextColor(Color.parseColor("#c48383"));
        }

        curTabButton = tab;

        ((Button) curTabButton).setTextColor(Color.parseColor("#f16482"));
        curTabButton.setSelected(true);
    }

    /**
     * Sets the text size of the date and description columns in the used-ticket column header.
     */
    void fitLayoutBodyHeader(View v) {
        ((TextView) v.findViewById(R.id.ti_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.ti_txt_date), (int) (23 * mFactorSW), -100000, (int) (0 * mFactorSW), (int) (0 * mFactorSW));

        ((TextView) v.findViewById(R.id.ti_txt_description)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * mFactorSW));
    }

    /**
     * Creates the RmpManager for this view and attaches the top, middle and bottom background
     * images to the content frame, each 561 units wide; only the top and bottom get a fixed
     * height.
     */
    private void showContentSquareBg(final View fv) {
        rmpManagaer = new RmpManager(getActivity(), fv);
        ((LinearLayout) fv.findViewById(R.id.bg_content)).setVisibility(View.VISIBLE);

        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, fv.findViewById(R.id.bg_content), (int) (37 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);

        // top
        iv = (ImageView) fv.findViewById(R.id.bg_content_top);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_top);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();

        lllp.width = (int) (561 * mFactorSW);
        lllp.height = (int) (23 * mFactorSW);
        iv.setLayoutParams(lllp);

        // Rmp_ContentMiddle
        iv = (ImageView) fv.findViewById(R.id.bg_content_mid);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_middle);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (561 * mFactorSW);
        iv.setLayoutParams(lllp);

        // bottom
        iv = (ImageView) fv.findViewById(R.id.bg_content_bottom);
        rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_bottom);

        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (561 * mFactorSW);
        lllp.height = (int) (24 * mFactorSW);
        iv.setLayoutParams(lllp);
    }


    /**
     * Requests one page of held tickets. The callback runs its work on the UI thread, drops stale
     * replies, hides the loading indicator, updates the count and installs a new adapter.
     */
    public void fetchGachaTicketList(final boolean withLoading) {
        final int requestSeq = mTabRequestSeq;
        GachaThread.ticketList(ticketType, gachaOption, scheduleId, RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {

                GachaTicketListWithTabHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: switching to used tickets makes the counter 1, and switching
                        // back makes it 2; a reply from the request started at 1 now returns here
                        // without touching the list.
                        if (requestSeq != GachaTicketListWithTabHandler.this.mTabRequestSeq) {
                            return;
                        }
                        GachaTicketListWithTabHandler.this.showLoading(false, "");
                        // A result counts as usable only when it is successful and its payload is
                        // non-null; otherwise an error dialog appears, but only for a fetch
                        // started with withLoading.
                        if (result.isSuccess() && obj != null) {
                            GachaM.TicketListResultData res = (GachaM.TicketListResultData) obj;
                            ((TextView) GachaTicketListWithTabHandler.this.top.findViewById(R.id.i_txt_ticket_count)).setText(GachaTicketListWithTabHandler.this.getBaseContext().getString(R.string.l_gacha_ticket_list_header_withtab, String.valueOf(res.ticketCount)));

                            if (res.items != null) {
                                // When rowno is above -1, a loader row marked ui_loader is
                                // appended after the real items; when rowno is -1 or less, none is
                                // added.
                                if (res.rowno > -1) {
                                    GachaM.TicketListResultData.Item loader = new GachaM.TicketListResultData.Item();
                                    loader.ui_loader = true;
                                    res.items.add(loader);
                                }

                                // Each reply replaces the adapter instead of appending rows, and
                                // passes along the rowno, ticket code, schedule and option.
                                GachaTicketListWithTabHandler.this.setNewListData(new GachaTicketListAdapter(GachaTicketListWithTabHandler.this.getActivity(), res.items, res.rowno, GachaTicketListWithTabHandler.this.ticketType, GachaTicketListWithTabHandler.this.scheduleId, GachaTicketListWithTabHandler.this.gachaOption));
                            }
                        } else if (withLoading) {
                            Bundle b = NotificationDialog.makeBundle(GachaTicketListWithTabHandler.this.getString(R.string.l_loading_data_fail), GachaTicketListWithTabHandler.this.getString(R.string.m_common_load_fail_1));
                            GachaTicketListWithTabHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                        }
                    }
                });
            }
        });

        // The loading state is prepared after the request has been handed to GachaThread;
        // withLoading false skips both this and the failure dialog.
        if (withLoading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_article));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Same flow as fetchGachaTicketList, but for used tickets: it calls the history endpoint,
     * parses history result data and installs the history adapter.
     */
    public void fetchGachaHistoryTicketList(final boolean withLoading) {
        final int requestSeq = mTabRequestSeq;
        GachaThread.ticketListHistory(ticketType, gachaOption, scheduleId, RECORED_PER_PAGE, mLastRowNo, new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {

                GachaTicketListWithTabHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops a reply whose tab switch has been superseded, using the same
                        // counter check as the held-ticket fetch.
                        if (requestSeq != GachaTicketListWithTabHandler.this.mTabRequestSeq) {
                            return;
                        }
                        GachaTicketListWithTabHandler.this.showLoading(false, "");
                        if (result.isSuccess() && obj != null) {
                            GachaM.TicketHistoryListResultData res = (GachaM.TicketHistoryListResultData) obj;
                            ((TextView) GachaTicketListWithTabHandler.this.top.findViewById(R.id.i_txt_ticket_count)).setText(GachaTicketListWithTabHandler.this.getBaseContext().getString(R.string.l_gacha_ticket_list_header_withtab, String.valueOf(res.ticketCount)));

                            if (res.items != null) {
                                // Adds the loader row on the same rowno rule as the held-ticket
                                // list.
                                if (res.rowno > -1) {
                                    GachaM.TicketHistoryListResultData.Item loader = new GachaM.TicketHistoryListResultData.Item();
                                    loader.ui_loader = true;
                                    res.items.add(loader);
                                }

                                GachaTicketListWithTabHandler.this.setNewListData(new GachaTicketHistoryListAdapter(GachaTicketListWithTabHandler.this.getActivity(), res.items, res.rowno, GachaTicketListWithTabHandler.this.ticketType, GachaTicketListWithTabHandler.this.scheduleId, GachaTicketListWithTabHandler.this.gachaOption));
                            }
                        } else if (withLoading) {
                            Bundle b = NotificationDialog.makeBundle(GachaTicketListWithTabHandler.this.getString(R.string.l_loading_data_fail), GachaTicketListWithTabHandler.this.getString(R.string.m_common_load_fail_1));
                            GachaTicketListWithTabHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                        }
                    }
                });
            }
        });

        if (withLoading) {
            prepareToReceiveNewListData(getString(R.string.m_loading_article));
        }
    }

    /**
     * For normal and special tickets; the schedule is 0, which matches neither collabo header
     * branch.
     */
    public GachaTicketListWithTabHandler(int listTicketType) {
        this.listTicketType = listTicketType;
        this.scheduleId = 0;
    }

    /**
     * Used for collabo lists, where the schedule picks the header styling and is sent with each
     * fetch.
     */
    public GachaTicketListWithTabHandler(int listTicketType, int scheduleId) {
        this.listTicketType = listTicketType;
        this.scheduleId = scheduleId;
    }
}
