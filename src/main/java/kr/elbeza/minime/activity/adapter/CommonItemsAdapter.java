/*
 * Extends the ShopItemsAdapter grid cells with a small badge in each item's content frame, plus a
 * count subtitle when neither shop nor face mode is active. The badge shows a "new" marker, and in
 * shop or face mode it switches to a limited-item icon. The badge ImageView is created once per
 * cell and found again later through its "newtag" tag. It is reset to hidden on every bind before
 * the item's data decides its image, size and visibility. Sizes scale by screen width over 640,
 * computed once when the class loads.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.gacha.GachaM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class CommonItemsAdapter extends ShopItemsAdapter  
{
	/**
	 * Computed once at class initialisation, e.g. 720 / 640 = 1.125, so a 70-unit badge becomes 78
	 * px.
	 */
	protected static final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth/ 640.0F;

	// CTOR()
	public CommonItemsAdapter(Context context, List itemList, int cols, int rows, boolean isFace, ImageCacheManager imgManager, boolean isShop, boolean isGacha)
	{
		super(context, itemList, cols, rows, isFace, imgManager, isShop, isGacha);
	}
	
	// CTOR()
	public CommonItemsAdapter(Context context, List itemList, int cols, int rows, boolean isFace, ImageCacheManager imgManager, boolean isShop)
	{
		super(context, itemList, cols, rows, isFace, imgManager, isShop, false);
	}
	
	// CTOR()
	public CommonItemsAdapter(Context context, List itemList, int cols, int rows, boolean isFace, ImageCacheManager imgManager)
	{
		super(context, itemList, cols, rows, isFace, imgManager);
	}

	@Override
	public View		getItemView(int index, View v)
	{
		View view	= super.getItemView(index, v);
		
		// userdata can be null for a cell, and the badge and subtitle logic below then leave the
		// cell untouched apart from hiding the badge.
		CommonItemM cmi = (CommonItemM) list.get(index).userdata;
		
		FrameLayout contentLayout = (FrameLayout)view.findViewById(R.id.i_lay_content);
		// Looking the badge up by tag means a recycled cell reuses its existing badge instead of
		// stacking a new ImageView on every bind.
		ImageView imgNewTag = (ImageView)view.findViewWithTag("newtag");

		if (imgNewTag == null) {
			imgNewTag = new ImageView(getContext());

			imgNewTag.setTag("newtag");
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Gacha cells pin the badge to the top-right corner with the right-hand image; all
			// other cells use the top-left corner.
			if (isGacha) {
				imgNewTag.setImageResource(R.drawable.img_new_r);
				lp.gravity = Gravity.TOP | Gravity.RIGHT;
			} else {
				imgNewTag.setImageResource(R.drawable.img_new_l);
				lp.gravity = Gravity.TOP | Gravity.LEFT;
			}
			
			contentLayout.addView(imgNewTag, lp);
			
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgNewTag, (int)(70*mFactorSW), (int)(70*mFactorSW));

			imgNewTag.setVisibility(View.GONE);
		}

		// When cmi is null, the badge stays hidden.
		imgNewTag.setVisibility(View.GONE);
		if (cmi != null) {
			
			if (cmi.isNew()) {				
				imgNewTag.setVisibility(View.VISIBLE);
			} else {
				imgNewTag.setVisibility(View.GONE);
			}
			
			// Image and size are restored each bind because the limited-item branch may have
			// swapped them on the cell's previous item.
			imgNewTag.setImageResource(isGacha ? R.drawable.img_new_r : R.drawable.img_new_l);
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgNewTag, (int)(70*mFactorSW), (int)(70*mFactorSW));

			if (isShop || isFace) {
				// A limited item in shop or face mode forces the badge visible with the limit icon
				// at 72 units, overriding the new flag.
				if (cmi instanceof GachaM.ListResultData.Gacha.Item) {
					GachaM.ListResultData.Gacha.Item item = (GachaM.ListResultData.Gacha.Item)cmi;
				
					if (item.limitalert.equals("Y")) {
						imgNewTag.setVisibility(View.VISIBLE);
						imgNewTag.setImageResource(R.drawable.shop_limit_icon1);
						LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgNewTag, (int)(72*mFactorSW), (int)(72*mFactorSW));
					}
				}
			} else {
				TextView subtitle = (TextView) view.findViewById(R.id.i_txt_subtitle);			
				// Shows remaining over total, e.g. count 5 with cntf 2 gives "3/5".
				subtitle.setText((cmi.count - cmi.cntf) + "/" + cmi.count);
			}
		}
		
		return view;
	}

	@Override
	public View		getItemEmptyView(int index, View v)
	{
		View emptyView = super.getItemEmptyView(index, v);
		
		// Hides the content frame's third child, if it exists, in empty cells.
		View signView = ((FrameLayout) emptyView.findViewById(R.id.i_lay_content)).getChildAt(2);		
		if (signView != null)
			signView.setVisibility(View.GONE);
		
		return emptyView;
	}
	
	@Override
	public void		displayItemSelected(View v, boolean selected, int index)
	{
		super.displayItemSelected(v, selected, index);
		
		CommonItemM cmi	= (CommonItemM)list.get(index).userdata;
		
		if (selected) {

			if (!isShop && !isFace && cmi != null) {
				
				TextView subtitle = (TextView) v.findViewById(R.id.i_txt_subtitle);
				// A selected cell previews one more used, so count 5 with cntf 2 shows "2/5"; shop
				// and face modes, and cells with no data, keep their subtitle.
				subtitle.setText((cmi.count - cmi.cntf  - 1) + "/" + cmi.count);
			}
		}
	}
}
