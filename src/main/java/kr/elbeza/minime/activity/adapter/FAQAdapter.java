/*
 * Binds a list of FAQ entries to itm_faq rows. Each row always shows the question title and shows
 * the answer only when the entry's ui_visible flag is true. Because the flag is read on every
 * bind, expanding or collapsing an entry means changing ui_visible and redrawing the list.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.R;
import kr.elbeza.minime.service.info.InfoM;

public class FAQAdapter extends BaseAdapter
{
	private ArrayList<InfoM.Faq> faqList;
	private LayoutInflater inflater;

	public FAQAdapter(Context context, ArrayList<InfoM.Faq> faqList) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.faqList = faqList;
	}
	@Override
	public int getCount(){return faqList.size();}

	@Override
	public Object getItem(int position){return position;}

	@Override
	public long getItemId(int position)
	{return position;}
	
	// 각 아이템에 대한 뷰를 생성하여 넘겨주는 메소드
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = convertView;
		if(view == null){
			view = inflater.inflate(R.layout.itm_faq, parent, false);
		}
		InfoM.Faq item = faqList.get(position);
		TextView itm_title = (TextView)view.findViewById(R.id.i_txt_question);
		itm_title.setText(item.title);
		TextView itm_detail = (TextView)view.findViewById(R.id.i_txt_answer);
		// When the answer is hidden its old text is left in place, which is harmless because a
		// visible answer always gets its text set first.
		if(item.ui_visible){//ui_visible true 일때 변경하는 동작
			itm_detail.setText(item.detail);
			itm_detail.setVisibility(View.VISIBLE);
		}else{//ui_visible false 일때 변경하는 동작
			itm_detail.setVisibility(View.GONE);
		}
		return view;
	}
}
