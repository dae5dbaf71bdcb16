/*
 * Supplies fixed-size icon tiles to a PagingListView, one per GroupIconListVo, each holding a
 * normal and a selected image resource. Tile width splits the screen width by
 * PC_Variables.commonShopGroupItems, and the height keeps a fixed ratio to that width. The
 * overridden PagingListAdapter methods build tiles and fill space with hidden placeholders. They
 * also switch a tile's image for selection and its opacity for the disabled state.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.view.PagingListView;

public class ShopGroupAdapter extends PagingListView.PagingListAdapter {
	Activity context;
	private List<GroupIconListVo> list;
	private LayoutInflater inflater;
	private int itemWidth = 0;
	private int itemHeight = 0;
	
	public ShopGroupAdapter(Activity context, 
			List<GroupIconListVo> list,
			int listIconIndex,
			int pageSelectedIndex) {
		super(context, (List) list, listIconIndex, pageSelectedIndex);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		
		itemWidth = PC_Variables.getDisplayMetrics(context).screenWidth / PC_Variables.commonShopGroupItems;
		// Height is about 0.69 of the width; a 180-pixel tile is 124 pixels high.
		itemHeight = (int)(itemWidth * 0.6889);
	}

	@Override
	public View getItemView(int position, View convertView) {
		// The frame is sized only on inflation; reused views already carry those layout params.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.itm_shop_group, null);
			
			FrameLayout frmItem = (FrameLayout)convertView.findViewById(R.id.i_lay_item);	
			FrameLayout.LayoutParams lpItem = (FrameLayout.LayoutParams)frmItem.getLayoutParams();
			lpItem.width = itemWidth;
			lpItem.height = itemHeight;
			frmItem.setLayoutParams(lpItem);
			
		}
		
		GroupIconListVo vo = list.get(position);
		if(vo != null) {
			ImageView imgContent = (ImageView) convertView.findViewById(R.id.i_img_content);
			// Bound tiles start with the selected image; displayItemSelected switches back to
			// normal when the tile is not selected.
			imgContent.setImageResource(vo.selected);
		}
		return convertView;
	}

	@Override
	public View getItemEmptyView(int position, View convertView) {
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.itm_shop_group, null);
		}
		
		// Placeholders borrow the first entry's image only to fill the view and are then made
		// invisible, so the list must not be empty.
		GroupIconListVo vo = list.get(0);
		ImageView imgContent = (ImageView) convertView.findViewById(R.id.i_img_content);
		imgContent.setImageResource(vo.normal);
		
		convertView.setVisibility(View.INVISIBLE);
		return convertView;
	}

	@Override
	public void displayItemDisabled(View convertView, boolean isDisabled, int position) {
		if(convertView == null) {
			return;
		}
		
		if(isDisabled) {
			ImageView imgContent = (ImageView) convertView.findViewById(R.id.i_img_content);
			// Alpha 127 out of 255 draws disabled tiles at about half opacity.
			imgContent.setAlpha(127);
		} else {
			ImageView imgContent = (ImageView) convertView.findViewById(R.id.i_img_content);
			imgContent.setAlpha(255);
		}
	}

	@Override
	public void displayItemSelected(View convertView, boolean isSelected, int position) {
		if(convertView == null) {
			return;
		}
		GroupIconListVo vo = list.get(position);
		
		ImageView imgContent = (ImageView) convertView.findViewById(R.id.i_img_content);
		if(isSelected) {
			imgContent.setImageResource(vo.selected);
		} else {
			imgContent.setImageResource(vo.normal);
		}
	}

	public static class GroupIconListVo extends PagingListView.PagingListItemVo {
		
		public int normal;
		
		public int selected;
		
		public GroupIconListVo(int normal, int selected) {
			this.normal = normal;
			this.selected = selected;
		}
	}

	@Override
	public int getItemViewWidth() {
		return itemWidth;
	}
}
