/*
 * Lists donation history entries of one type with endless paging, where the last entry may be a
 * loading card whose ui_loader flag is set. Binding that card makes getView mark a load in
 * progress and ask the handler for the next page. listPageLoader then replaces the card with the
 * fetched entries and copies the paging cursors. It appends a new card if more pages exist and
 * refreshes the list on the UI thread. All sizes scale from a 640-pixel design width by mFactorSW.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.SettingDonahistoryHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.bill.DonaM;
import kr.elbeza.minime.utility.LayoutUtil;

public class SettingDonaHisAdapter extends BaseAdapter
{
	private static final int FONT_SIZE = 23;
	
	/**
	 * Type codes; getView only separates GET from the higher codes, whose amounts are shown in
	 * pink.
	 */
	private static final int GET = 1;
	private static final int SPEND = 2;
	private static final int INAPP = 3;
	
	private LayoutInflater inflater;

	private int type;
	private DonaM.DonaList donaList;

	/**
	 * Guarded by this adapter's monitor, so a loading card bound twice before the fetch returns
	 * issues only one request.
	 */
	protected boolean isLoadingNextPage;

	private SettingDonahistoryHandler listHandler;
	private int item_height;
	private double mFactorSW = 0;

	private static class ViewHolder
	{
		public LinearLayout layData;
		public LinearLayout layLoading;

		public TextView txtDate;
		public TextView txtDesc;
		public TextView txtCount;
	}

	protected Activity activity;

	SimpleDateFormat sdf;
	public SettingDonaHisAdapter(Activity activity, 
								int type, 
								DonaM.DonaList donaList,
								AbstractBaseListUIHandler handler)
	{
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.activity = activity;
		this.type = type;
		this.donaList = donaList;
		
		isLoadingNextPage = false;
		listHandler = (SettingDonahistoryHandler)handler;
		sdf = new SimpleDateFormat("MM.dd HH:mm");

		
		// Scale factor against a 640-pixel design width; a 1080-pixel screen gives 1.6875, so
		// FONT_SIZE 23 becomes 38 pixels.
		mFactorSW = (double)PC_Variables.getDisplayMetrics(this.activity).screenWidth
					/640;
		
	}

	@Override
	public int getCount()
	{
		// Missing or empty data counts as zero rows, matching getItem, which returns null in the
		// same cases.
		if(donaList == null || donaList.resultlist == null || donaList.resultlist.size() == 0)
			return 0;
		
		return donaList.resultlist.size();
	}

	@Override
	public DonaM.DonaItem getItem(int position)
	{
		if(donaList == null || donaList.resultlist == null || donaList.resultlist.size() == 0)
			return null;
		
		return donaList.resultlist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// New rows are sized once by fitLayout and tagged with a ViewHolder; recycled rows reuse
		// both.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.itm_bankbook, parent, false);
			fitLayout(convertView);
			
			holder = new ViewHolder();

			holder.layData = (LinearLayout)convertView.findViewById(R.id.i_lay_data);
			holder.layLoading = (LinearLayout)convertView.findViewById(R.id.i_lay_loading);
			
			holder.txtDate = (TextView)convertView.findViewById(R.id.i_txt_date);
			holder.txtDesc = (TextView)convertView.findViewById(R.id.i_txt_description);
			holder.txtCount = (TextView)convertView.findViewById(R.id.i_txt_count);

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		
		// Bind the data elements
		DonaM.DonaItem item = getItem(position);
		int fontSize = (int)(FONT_SIZE * mFactorSW);
		item_height = (int) (50 * mFactorSW);
		
		// Load the next page if we are not loading already
		if(item.ui_loader)
		{
			// The flag is checked and set together under the lock, while the fetch itself starts
			// outside it.
			synchronized(this)
			{
				holder.layData.setVisibility(View.GONE);
				holder.layLoading.setVisibility(LinearLayout.VISIBLE);

				if(isLoadingNextPage == true)
				{
					return convertView;
				}
				else
				{
					isLoadingNextPage = true;
				}
			}
			loadNextPage();
			
			return convertView;
		}
		else
		{
			holder.layData.setVisibility(LinearLayout.VISIBLE);
			holder.layLoading.setVisibility(LinearLayout.GONE);
		}
		
		holder.txtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		holder.txtDate.setText(sdf.format(item.time));
		
		holder.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		holder.txtDesc.setText(item.desc);
		holder.txtDesc.setPadding((int)(8 * mFactorSW),
								  (int)(4 * mFactorSW),
								  (int)(6 * mFactorSW),
								  (int)(4 * mFactorSW));

		holder.txtCount.setPadding(0, 0, (int)(13 * mFactorSW), 0);
		holder.txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		// Pattern "0" rounds the amount to a whole-number string that is then parsed as an int;
		// the format adds locale grouping, so 12345 shows as 12,345 in an English locale.
		int donaamt = Integer.parseInt(new DecimalFormat("0").format(item.donaamt));
		holder.txtCount.setText(""+String.format(Locale.getDefault(), "%1$,3d", donaamt));
		if (this.type > GET)
		{
			holder.txtCount.setTextColor(Color.parseColor("#f38bb3"));
		}

		return convertView;
	}
	
	/**
	 * Fixes sizes of row parts in scaled pixels; at mFactorSW 1.5 the date column is 207 pixels
	 * wide, the count column 162, and the loading row 75 high.
	 */
	void fitLayout(View v)
	{
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.i_lay_loading), (int)(50 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_date), (int)(138 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_txt_count), (int)(108 * mFactorSW));
		
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_bank_h_line_1), (int)(1 * mFactorSW));
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_bank_h_line_2), (int)(1 * mFactorSW));
		
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, v.findViewById(R.id.icn_line_setting), (int)(1 *mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.i_lay_loading_progress), (int)(30 *mFactorSW), (int)(30 *mFactorSW));
		
		TextView txt = (TextView)v.findViewById(R.id.i_lay_loading_text);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_SIZE * mFactorSW));
		
	}
	
	/**
	 * Requests the next page of this adapter's type, passing both cursors copied from the previous
	 * result.
	 */
	private void loadNextPage()
	{
		listHandler.fetchDonaList(
				type, 
				donaList.nextrowno,
				donaList.nextfreerowno,
				listPageLoader, 
				false);
	}

	private PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener()
	{
		@Override
		public void onCompleteAction(JsonResultModel result)
		{
			// The flag is cleared first, whether or not the fetch succeeded, so a later bound
			// loading card can start a new request.
			synchronized(SettingDonaHisAdapter.this)
			{
				isLoadingNextPage = false;
			}
			/*
			 * Remove loading card
			 */
			donaList.resultlist.remove(donaList.resultlist.size() - 1);
			
			// On failure the removed loading card is not put back, so the list ends there and no
			// further page is requested.
			if(result.success)
			{
				DonaM.DonaList fetchResult = (DonaM.DonaList)result.getResultData();

				// Add the new data to the current list
				if(fetchResult != null && fetchResult.resultlist != null)
				{
					donaList.resultlist.addAll(fetchResult.resultlist);
					donaList.nextrowno = fetchResult.nextrowno;
					donaList.nextfreerowno = fetchResult.nextfreerowno;
					donaList.rowcnt = fetchResult.rowcnt;
					donaList.hasnext = fetchResult.hasnext;
					// A new loading card is appended only while the result reports hasnext;
					// binding it in getView triggers the next fetch.
					if((donaList != null)
							&&(donaList.resultlist != null)
							&&(donaList.hasnext))
					{
						/*
						 * Add loading card
						 */
						DonaM.DonaItem loading = new DonaM.DonaItem();
						loading.ui_loader = true;
						donaList.resultlist.add(loading);
					}
				}
			}

			// notifyDataSetChanged is posted through runOnUiThread so the list refresh runs on the
			// UI thread.
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					notifyDataSetChanged();
				}
			});
		}
	};
}
