/*
 * Shows FAQ entries fetched from the server; tapping a question expands its answer and collapses
 * the rest. initList starts an InfoThread request to the faq list path. On success the result is
 * stored in faqData and a new settingFAQAdapter is installed on the UI thread, while a failure
 * shows an error dialog. The adapter and the click handler both read the shared faqData, and each
 * entry's ui_visible flag decides whether getView shows its answer.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.info.InfoM;
import kr.elbeza.minime.service.info.InfoThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;

public class SettingFAQHandler extends AbstractBaseListUIHandler
{
    private ListView faqList;
    private InfoM.FaqList faqData;
    
    @Override
    public Bitmap getTitleBitmap()
    {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_faq);
    }

    @Override
    public View getBody(View convertView)
    {
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // convertView is cast to ListView, so it must be the list view; it is placed in a
        // FrameLayout that fills the parent with no margins.
        this.faqList = (ListView) convertView;
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, 0, 0, 0);
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(this.faqList, layoutParam);
        return frame;
    }
    
    @Override
    public void initList(ListView lv, Bundle appData)
    {
        _fetchFAQList();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped entry toggles and every other entry closes, so at most one answer stays open.
        // Tapping row 2 while row 0 is open closes row 0 and opens row 2; tapping row 2 again
        // closes it. faqData is set by the time the adapter exists, since the adapter is installed
        // only after the assignment.
        int itemCount = faqData.faqlist.size();
        for(int i=0; i<itemCount; i++)
        {
            InfoM.Faq f = faqData.faqlist.get(i);
            if(i == position)
                f.ui_visible = !f.ui_visible;
            else
                f.ui_visible = false;
        }
        notifyDataSetChanged();
    }    
    
    @Override
    public boolean onBackPressed()
    {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }
    
    @Override
    public void finalize()
    {

    }
    
    private void _fetchFAQList()
    {
        InfoThread thread = new InfoThread("/rpc/info/faq/list");
        thread.setCompleteListener(new PocketColonyCompleteListener()
        {
            @Override
            public void onCompleteAction(JsonResultModel result)
            {
                // The loading indicator is dismissed on either outcome, before the result is
                // inspected.
                showLoading(false, "");
                if (result.success)
                {
                    // Assigned before the adapter is posted, so the adapter reads the new list
                    // when it draws.
                    faqData = (InfoM.FaqList) result.getResultData();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setNewListData(new settingFAQAdapter(getBaseContext()));
                        };
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The error text comes from ErrorMessageUtil.makeErrorMessage, with an
                            // empty title.
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        };
                    });
                }
            }
        });
        thread.start();
        // Runs right after the thread starts; the callback later calls showLoading(false, "") and,
        // on success, setNewListData.
        prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
    }
    
    public class settingFAQAdapter extends BaseAdapter 
    {
        private LayoutInflater inflater;
        
        public settingFAQAdapter(Context context)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount()
        {
            // A missing or empty list yields 0 rows, so an adapter installed without data draws
            // nothing.
            return (faqData == null 
                    || faqData.faqlist == null 
                    || faqData.faqlist.size() == 0) 
                    ? 0 : faqData.faqlist.size();
        }

        @Override
        public InfoM.Faq getItem(int position)
        {
            
            // Returns null only when there is no list; otherwise position must be within faqlist.
            return (faqData == null 
                    || faqData.faqlist == null 
                    || faqData.faqlist.size() == 0) 
                    ? null : faqData.faqlist.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses the recycled row when one is given, otherwise inflates itm_setting_faq
            // without attaching it.
            View view = (convertView != null) ? convertView : inflater.inflate(R.layout.itm_setting_faq, parent, false);
            InfoM.Faq data = getItem(position);
                        
            View icn_q = view.findViewById(R.id.i_img_question);
            // Sizes and margins are base units times mFactorSW; e.g. the question text is 23 base
            // units, which is 34 px at a factor of 1.5.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, icn_q,
                    (int)(22 * mFactorSW), -100000,
                    (int)(32 * mFactorSW), (int)(36 * mFactorSW));
            
            TextView txt_q = (TextView)view.findViewById(R.id.i_txt_question);
            txt_q.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23 * mFactorSW));
            txt_q.setText(data.title);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, txt_q,
                    (int)(50 * mFactorSW), (int)(25 * mFactorSW),
                    (int)(30 * mFactorSW), (int)(25 * mFactorSW));
            
            TextView txt_a = (TextView)view.findViewById(R.id.i_txt_answer);
            LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, txt_a,
                    (int)(70 * mFactorSW), (int)(23 * mFactorSW),
                    (int)(30 * mFactorSW), (int)(23 * mFactorSW));
            txt_a.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * mFactorSW));
            
            // Both underline views are positioned by their IDs. The view with icn_line_a_bottom is
            // looked up again below and shown or hidden together with the answer.
            View qUnderline = view.findViewById(R.id.icn_line_a_bottom);
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, qUnderline,
                    (int)(70 * mFactorSW), -100000);
            
            View aUnderline = view.findViewById(R.id.icn_line_q_bottom);
            LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, aUnderline,
                    (int)(110 * mFactorSW), -100000);
            
            View a_onentry = view.findViewById(R.id.icn_line_a_bottom);
            // Answer text is set only when the entry is open. A closed row hides the answer and
            // that underline with GONE, so they take no space.
            if(data.ui_visible)
            {
                txt_a.setText(data.detail);
                txt_a.setVisibility(View.VISIBLE);
                a_onentry.setVisibility(View.VISIBLE);
            }
            else
            {
                txt_a.setVisibility(View.GONE);
                a_onentry.setVisibility(View.GONE);
            }
            
            return view;
        }
    }

    @Override
    public View getTop()
    {
        return null;
    }

    @Override
    public View getHeader()
    {
        return null;
    }

    @Override
    public View getFooter()
    {
        return null;
    }

    @Override
    public View getBottom()
    {
        return null;
    }

	@Override
	public boolean handleButtons(View view) {
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
		
	};
}
