/*
 * Shows a fixed array of strings as a list, one row per string: each row is inflated from the
 * itm_config layout, and its text view is set to the string at that position. Recycled rows are
 * reused, and only their text is rebound.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;

public class SettingAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private String[] arrs;
	
	public SettingAdapter(Context mContext, String[] list)
	{
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		arrs = list;
	}

	@Override
	public int getCount()
	{
		return arrs.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the string, so callers that want the text index the
		// array.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.itm_config, parent, false);
		}
		
		DebugManager.printLog("SettingAdapter... getView... " + position + ", " + arrs[position]);
		
		TextView txtMenu = (TextView)convertView.findViewById(R.id.i_txt_item);
		txtMenu.setText(arrs[position]);
		
		return convertView;
	}
}
