/*
 * Shows a paged list of gacha tickets in which a row is either a real ticket or a trailing loader
 * row flagged by ui_loader. Binding the loader row asks FbGachaThread for the next page from the
 * row cursor mLastRowNo. The reply is handled on the UI thread: the loader is dropped, the new
 * tickets are appended to the shared list, and a fresh loader is added while the cursor stays
 * non-negative. mLoading keeps a second request from starting while one is pending.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.fbgacha.FbGachaM;
import kr.elbeza.minime.service.fbgacha.FbGachaThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.ItemThumbView;

public class FbGachaTicketListAdapter extends BaseAdapter {
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    /**
     * Page size sent with every ticketList request.
     */
    private static final int RECORED_PER_PAGE = 10;

    private SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

    private Activity activity;

    /**
     * Held by reference and changed in place when pages arrive, so the caller's list grows along
     * with the adapter.
     */
    private List<FbGachaM.fbGachaTic> data;
    private LayoutInflater inflater;
    /**
     * Paging cursor taken from each reply's rowno; a negative value means no further loader row is
     * added.
     */
    private long mLastRowNo;
    /**
     * Set when a page request starts and cleared in the UI-thread callback, so rebinding the
     * loader row in the meantime sends no duplicate request.
     */
    private boolean mLoading;

    public FbGachaTicketListAdapter(Activity activity, List<FbGachaM.fbGachaTic> data, long lastRowNo) {
        this.activity = activity;
        this.data = data;
        this.mLastRowNo = lastRowNo;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return (this.data == null ? 0 : this.data.size());
    }

    @Override
    public Object getItem(int position) {
        if (this.data == null) {
            return null;
        }
        if (position < 0 || position >= this.data.size()) {
            return null;
        }
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (this.data == null) {
            return 0L;
        }
        if (position < 0 || position >= this.data.size()) {
            return 0L;
        }
        // Uses the ticket's own id; out-of-range positions and a null list give 0.
        return this.data.get(position).ticketid;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.itm_gacha_ticket_list, parent, false);
            // Scaling runs only for newly inflated rows, because recycled rows already carry their
            // sizes.
            convertView = this.fitLayout(convertView);

            // View holder
            holder = new ViewHolder();
            holder.layData = convertView.findViewById(R.id.i_lay_data);
            holder.layLoading = convertView.findViewById(R.id.i_lay_loading);
            holder.imgTicket = (ItemThumbView) convertView.findViewById(R.id.i_img_gacha_ticket);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.i_txt_title);
            holder.txtSubTitle = (TextView) convertView.findViewById(R.id.i_txt_subtitle);

            convertView.setTag(holder);
        }
        else {
            // View holder
            holder = (ViewHolder)convertView.getTag();
        }

        // getItem yields null for a position outside the list.
        FbGachaM.fbGachaTic ticket = (FbGachaM.fbGachaTic)this.getItem(position);
        if (ticket == null) {
            // Error, out of bounds
            return convertView;
        }
        // Ui loader
        if (ticket.ui_loader) {
            holder.layData.setVisibility(View.GONE);
            holder.layLoading.setVisibility(View.VISIBLE);
            // Request already in flight: only show the loader.
            if (mLoading) {
                return convertView;
            }
            mLoading = true;
            // Fetch the next page of tickets
            FbGachaThread.ticketList(RECORED_PER_PAGE, mLastRowNo, new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading = false;
                            // Remove the loader row
                            data.remove(data.size() - 1);

                            // On a failed result the loader row is removed and none is added back,
                            // so the list stops paging.
                            if (result.success) {
                                FbGachaM.FbGachaTicketList resultData = (FbGachaM.FbGachaTicketList)result.getResultData();
                                // The cursor advances even if items is null, but without items no
                                // loader row is appended.
                                mLastRowNo = resultData.rowno;
                                // complete list
                                if(resultData.items != null)
                                {
                                    for(FbGachaM.fbGachaTic ticket : resultData.items){
                                        data.add(ticket);
                                    }
                                    // Append a loader row while more pages remain
                                    if (mLastRowNo >= 0) {
                                        FbGachaM.fbGachaTic loaderTicket = new FbGachaM.fbGachaTic();
                                        loaderTicket.ui_loader = true;
                                        data.add(loaderTicket);
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        else {
            holder.layData.setVisibility(View.VISIBLE);
            holder.layLoading.setVisibility(View.GONE);

            holder.txtTitle.setText(ticket.ticketname);
            // Subtitle is the f_gacha_ticket_date string filled with the expiry time in yyyy/MM/dd
            // HH:mm:ss form.
            holder.txtSubTitle.setText(this.activity.getString(R.string.f_gacha_ticket_date, sdf.format(ticket.expiretime)));
            holder.imgTicket.setResourcePortrait(R.drawable.ico_fb_gacha_ticket);
            convertView.setOnClickListener(this.layClicker);
        }

        return convertView;
    }

    // Fit layout
    private View fitLayout(View view) {
        // Sizes are written in units of a 640-wide layout and scaled to the screen; on a 1080-px
        // screen the factor is 1.6875, so the 112-unit icon becomes (int)189.0 = 189 px and
        // 27-unit text becomes 45 px.
        double SCR_WIDTH = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        // Data
        LayoutUtil.setMargin(
                LayoutUtil.LayoutType.FRAME,
                view.findViewById(R.id.i_lay_data),
                (int)(2.0d * SCR_WIDTH), (int)(2.0d * SCR_WIDTH), (int)(2.0d * SCR_WIDTH), (int)(2.0d * SCR_WIDTH)
        );
        // Ticket image
        LayoutUtil.setMarginAndSize(
                LayoutUtil.LayoutType.LINEAR,
                view.findViewById(R.id.i_lay_gacha_ticket),
                (int)(4.0d * SCR_WIDTH), (int)(5.0d * SCR_WIDTH), (int)(4.0d * SCR_WIDTH), (int)(5.0d * SCR_WIDTH),
                (int)(112.0d * SCR_WIDTH), (int)(112.0d * SCR_WIDTH)
        );
        // i_txt_subtitle
        LayoutUtil.setSize(
                LayoutUtil.LayoutType.LINEAR,
                view.findViewById(R.id.i_txt_subtitle),
                (int)(318.0d * SCR_WIDTH), (int)(38.0d * SCR_WIDTH)
        );

        // TextView
        ((TextView) view.findViewById(R.id.i_txt_title)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, (int)(27.0d * SCR_WIDTH)
        );
        ((TextView) view.findViewById(R.id.i_txt_subtitle)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX, (int)(20.0d * SCR_WIDTH)
        );
        ((TextView) view.findViewById(R.id.i_txt_subtitle)).setPadding(
                0, 0, (int)(10.0d * SCR_WIDTH), 0
        );

        return view;
    }

    // Holding views
    class ViewHolder {
        View layData;
        View layLoading;
        ItemThumbView imgTicket;
        TextView txtTitle;
        TextView txtSubTitle;
    }

    /**
     * Shared by every ticket row; a tap only plays sound effect 0.
     */
    private View.OnClickListener layClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Effect
            SoundEffectManager.getInstance().playSoundEffects(0);
        }
    };
}
