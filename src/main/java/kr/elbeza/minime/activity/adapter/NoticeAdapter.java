/*
 * Turns a list of notice infos into rows that show a title, a start time, an NPC icon and a "new"
 * badge. A row view is inflated and scaled once to a 640-unit design width. Its child views are
 * then cached in a ViewHolder tag, so recycled rows only rebind their data.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.info.InfoM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class NoticeAdapter extends BaseAdapter{
	private ArrayList<InfoM.Info> infoList;
	private LayoutInflater inflater;
	private ImageCacheManager cacheManager;
	private Activity activity;
	/**
	 * A single formatter is shared by all rows. It uses year/month/day and a 24-hour clock in the
	 * default locale and time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	public NoticeAdapter(Activity activity,ArrayList<InfoM.Info> infoList, ImageCacheManager cacheManager){
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.infoList = infoList;
		this.activity = activity;
		this.cacheManager = cacheManager;
	}
	
	@Override
	public int getCount() {
		if(infoList==null) return 0;
		else return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a boxed 0 instead of an Info when there is no list; getCount is 0 then, so
		// getView is not asked for rows.
		if(infoList==null) return 0;
		else return infoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The notice's infoseq is used as the id, so it follows the notice rather than its
		// position.
		if(infoList==null) return 0;
		else return infoList.get(position).infoseq;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		
		if(view==null) {
			// Inflated without a parent, so the root's own layout_* attributes are not applied.
			view = inflater.inflate(R.layout.itm_notice_list, null);
			view = fitLayout(view);
			holder = new ViewHolder();
			
			holder.laySubject = view.findViewById(R.id.i_lay_subject);
			holder.txtSubject = (TextView)view.findViewById(R.id.i_txt_subject);
			holder.txtDate = (TextView)view.findViewById(R.id.i_txt_date);
			holder.imgNpc = (ImageView)view.findViewById(R.id.i_img_npc);
			holder.imgNew = (ImageView)view.findViewById(R.id.i_img_new);
			
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}
		
		final InfoM.Info info = (InfoM.Info)getItem(position);
		
		holder.txtSubject.setText(info.title);
		holder.txtDate.setText(sdf.format(info.starttime));
		String imgName;
		// The id is an offset from ico_npc_rect_0. If the resolved name carries that prefix, a
		// bundled icon exists for this npcid. If it has another name or no resource (an empty
		// name), the thumbnail is loaded from local files instead.
		try {
			imgName = activity.getResources().getResourceName(R.drawable.ico_npc_rect_0+info.npcid);
		} catch (Resources.NotFoundException e) {
			imgName = "";
		}
		if(imgName.contains("ico_npc_rect_")) {
			holder.imgNpc.setImageResource(R.drawable.ico_npc_rect_0+info.npcid);
		}
		else {
			cacheManager.findFromLocal(activity, PC_ItemFolderPolicy.getNpcThumbnailPathWithFileName(info.npcid), holder.imgNpc, false);
		}
		
		if(info.is_new) {
			holder.imgNew.setVisibility(View.VISIBLE);
		}
		else {
			holder.imgNew.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private View fitLayout(View view) {
		
		// 640.0F forces floating division; a 720-pixel screen gives 1.125, making the NPC icon 123
		// pixels.
		double ratio = PC_Variables.getDisplayMetrics(null).screenWidth/640.0F;
		
		//npc
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_npc), (int)(110*ratio), (int)(110*ratio) );
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_new), (int)(50*ratio), (int)(50*ratio) );
		//text
		((TextView)view.findViewById(R.id.i_txt_date)).setTextSize(0, (int)(22*ratio));
		((TextView)view.findViewById(R.id.i_txt_subject)).setTextSize(0, (int)(26*ratio));
		
		// Only the top and bottom margins are computed, 10 units each; left and right pass -100000
		// to LayoutUtil.setMargin.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_lay_txt), -100000, (int)(10*ratio), -100000, (int)(10*ratio));
		
		return view;
	}
	
	/**
	 * Caches child lookups per row view so recycled rows skip findViewById.
	 */
	class ViewHolder {
		View laySubject;
		TextView txtSubject;
		TextView txtDate;
		ImageView imgNpc;
		ImageView imgNew;
		
		ViewHolder viewHolder;
	}
	
}
