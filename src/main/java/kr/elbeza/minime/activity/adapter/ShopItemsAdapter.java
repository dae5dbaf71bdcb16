/*
 * Builds the cells of a paged shop grid from ShopItemsListVo entries, scaling every size from a
 * 640-pixel-wide design to the real screen width. The paging view calls getItemView for filled
 * slots and getItemEmptyView for blank ones, then displayItemDisabled and displayItemSelected to
 * toggle the gray filter and the selector overlay on a bound cell. A cell takes its picture from a
 * local asset through Glide or from a URL through the shared ImageCacheManager. It shows a price
 * marker only in shop mode with a subtitle, and covers VIP-tier items the player has not reached
 * this month.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.planet.PlanetM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.view.PagingListView;

public class ShopItemsAdapter extends PagingListView.PagingListAdapter
{
	private static final String TAG = "ShopItemsAdapter";

	/**
	 * Scale from the 640-pixel design width; on a 1080-pixel screen this is 1.6875, so a 144-pixel
	 * item becomes 243 pixels.
	 */
	protected static final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;
	private final int ITEM_WIDTH = 144;
	private final int ITEM_HEIGHT = 126;
	private final int ARROW_WIDTH = 22;
	protected static final double FONT_RATE = 0.039;

	protected LayoutInflater inflater;
	protected ImageCacheManager cacheManager;
	protected List<ShopItemsListVo> list;
	protected boolean isFace;
	protected boolean isShop;
	protected boolean isGacha;
	/**
	 * Width of four scaled items plus 11 pixels each; getItemView and getItemEmptyView spread the
	 * screen width left over beyond it as side padding.
	 */
	private int allItemWidth;
	private Context context;

	/**
	 * One grid entry; in getItemView asset wins over url when both are set, and userdata is only
	 * held for the caller.
	 */
	public static class ShopItemsListVo extends PagingListView.PagingListItemVo
	{
		public String asset;
		public String url;
		public boolean loaded;
		public String subtitle;
		public boolean compmark;
		public short cbfchksum;
		public boolean fixed;
		public int vip_stage_no;
		public int id;
		public int is_new;
		public String new_yn;

		public ShopItemsListVo()
		{
			init(null, null);
		}

		public ShopItemsListVo(final String asset, final String url)
		{
			init(asset, url);
		}

		public ShopItemsListVo(final String asset, final String url, final Object userdata)
		{
			init(asset, url);
			this.userdata = userdata;
		}

		public void setData(final String asset, final String url, final Object userdata)
		{
			init(asset, url);
			this.userdata = userdata;
		}

		public void setData(final String asset, final String url, final String subtitle, final Object userdata)
		{
			init(asset, url);
			this.subtitle = subtitle;
			this.userdata = userdata;
		}

		public ShopItemsListVo(final String asset, final String url, final String subtitle, final Object userdata)
		{
			init(asset, url);
			this.subtitle = subtitle;
			this.userdata = userdata;
		}

		/**
		 * Called by every constructor and setData, so reusing an entry resets both sources; loaded
		 * is true once either source is non-null, and false after the no-argument constructor.
		 */
		protected void init(final String asset, final String url)
		{
			this.asset = asset;
			this.url = url;
			this.loaded = (asset != null || url != null);
		}
	}

	public ShopItemsAdapter(final Context context, final List list, final int itemWidth, final int itemHeight, boolean isShop, final ImageCacheManager cacheManager)
	{
		super(context, list, itemWidth, itemHeight);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.cacheManager = cacheManager;
		this.isShop = isShop;
		// With mFactorSW at 1.6875 this is 243 * 4 + 44 = 1016 pixels.
		allItemWidth = (int)(ITEM_WIDTH * mFactorSW) * 4 + 11 * 4;
		isGacha = false;
		this.context  = context;
	}

	public ShopItemsAdapter(final Context context, final List list, final int itemWidth, final int itemHeight, boolean isShop, final ImageCacheManager cacheManager, boolean isGacha, boolean isFace)
	{
		super(context, list, itemWidth, itemHeight);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.cacheManager = cacheManager;
		this.isShop = isShop;
		allItemWidth = (int)(ITEM_WIDTH * mFactorSW) * 4 + 11 * 4;
		this.isGacha = isGacha;
		this.isFace = isFace;
		this.context  = context;
	}
	
	@Override
	public int getItemViewWidth()
	{
		return (int)(ITEM_WIDTH * mFactorSW);
	}

	@Override
	public View getItemView(final int position, final View _view)
	{
		// A recycled view keeps its earlier state, so each visible part below is reset or set
		// explicitly for this position.
		View view = _view == null ? inflater.inflate(R.layout.itm_shop_items, null) : _view;

		ShopItemsListVo data = list.get(position);

		ImageView img = ((ImageView)view.findViewById(R.id.i_img_content));
		// Cleared and hidden first so a recycled cell never shows the previous item's picture; it
		// stays hidden when neither asset nor url is set.
		img.setImageBitmap(null);
		img.setVisibility(View.INVISIBLE);
		if (data.asset != null)
		{
			boolean isDestory = false;
			
			// When the context is an Activity that is finishing, the load is skipped and the image
			// stays hidden.
			if(context instanceof Activity){
				isDestory = ((Activity)context).isFinishing();
			}
			
			if(!isDestory){
				img.setVisibility(View.VISIBLE);
				// Memory and disk caching are both turned off, so each bind reads the asset again.
				Glide.with(context).load(data.asset).apply(new RequestOptions()
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE)).into(img);
			}
		}
		else if (data.url != null)
		{
			img.setVisibility(View.VISIBLE);
			((ImageView)view.findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
			// URL images go through the shared cache manager instead, with the loader icon hidden
			// first.
			cacheManager.getFromUrl(context, data.url, img);
		}
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_loader), (int)(39.f * mFactorSW), (int)(38.f * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, img, (int)(ITEM_WIDTH * mFactorSW), (int)(ITEM_HEIGHT * mFactorSW));
		
		TextView text = (TextView)view.findViewById(R.id.i_txt_subtitle);
		text.setText(data.subtitle);

		ImageView donaImg = (ImageView)view.findViewById(R.id.i_img_shop_dona);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, donaImg, (int)(ARROW_WIDTH * mFactorSW), (int)(ARROW_WIDTH * mFactorSW));

		// Outside shop mode the marker is always hidden; in shop mode it appears only next to a
		// non-empty subtitle.
		if (isShop == true)
		{
			if (data.subtitle != null && data.subtitle.length() > 0)
				donaImg.setVisibility(View.VISIBLE);
			else
				donaImg.setVisibility(View.GONE);
		}
		else
		{
			donaImg.setVisibility(View.GONE);
		}

		int padding;

		// Font size is 3.9 percent of screen width in pixels, so 1080 gives 42 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.f));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_selector), (int)(ITEM_WIDTH * mFactorSW), (int)(ITEM_HEIGHT * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_vip_level_frame), (int)(ITEM_WIDTH * mFactorSW), (int)(ITEM_HEIGHT * mFactorSW));
		// Integer division runs before scaling, so the banner is 42 design pixels tall, 70 pixels
		// at factor 1.6875.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_complete_gacha), (int)(ITEM_WIDTH * mFactorSW), (int)(ITEM_HEIGHT / 3 * mFactorSW));

		if( data.compmark){
			view.findViewById(R.id.i_img_complete_gacha).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.i_img_complete_gacha).setVisibility(View.GONE);
		}

		PlanetM planet = PocketColonyDirector.getInstance().getPlanetInfo();
		ImageView vip_Lv_Frame = (ImageView)view.findViewById(R.id.i_img_vip_level_frame);
		// Starting hidden keeps a recycled cell from showing a cover on an item below stage 60.
		vip_Lv_Frame.setVisibility(View.INVISIBLE);

		// Stage 60 or higher gets the platinum cover, visible only while the player's stage this
		// month is below 60; an item at 60 with the player at 50 shows it.
		if(data.vip_stage_no >= 60){
			vip_Lv_Frame.setImageBitmap(null);
			if(planet.vipstage.this_month_stage_no < 60){
				vip_Lv_Frame.setVisibility(View.VISIBLE);
			}else{
				vip_Lv_Frame.setVisibility(View.INVISIBLE);	
			}	

			vip_Lv_Frame.setImageResource(R.drawable.bgi_cover_platinum);
		}

		// Runs after the stage-60 block, so a stage-70 item ends with the diamond cover, visible
		// while the player's monthly stage is below 70; a player at 60 still sees it.
		if(data.vip_stage_no == 70){
			vip_Lv_Frame.setImageBitmap(null);
			if(planet.vipstage.this_month_stage_no < 70){
				vip_Lv_Frame.setVisibility(View.VISIBLE);
			}else{
				vip_Lv_Frame.setVisibility(View.INVISIBLE);	
			}	

			vip_Lv_Frame.setImageResource(R.drawable.bgi_cover_diamond);
		}

		if(PC_Variables.getDisplayMetrics(null).screenWidth > allItemWidth){

			// Leftover width is split over eight sides, two per item: 1080 - 1016 = 64 gives 8 px
			// on the left and right of each cell.
			padding = (PC_Variables.getDisplayMetrics(null).screenWidth - allItemWidth) / 8;

		}else{
			padding = 0;
		}

		if(padding > 0){
			view.findViewById(R.id.i_lay_content).setPadding(padding, 0, padding, 0);
		}

		return view;
	}

	@Override
	public View getItemEmptyView(final int position, final View _view)
	{
		// Blank slot in the same layout: it shows the empty-item icon and hides the loader and the
		// selector.
		View view = _view == null ? inflater.inflate(R.layout.itm_shop_items, null) : _view;

		ImageView img = ((ImageView)view.findViewById(R.id.i_img_content));
		img.setImageResource(R.drawable.ico_empty_item);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, img, (int)(ITEM_WIDTH * mFactorSW), (int)(ITEM_HEIGHT * mFactorSW));
		((ImageView)view.findViewById(R.id.i_img_loader)).setVisibility(View.GONE);
		view.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
		TextView text = (TextView)view.findViewById(R.id.i_txt_subtitle);
		text.setText(" ");
		// Removes any drawable beside the subtitle; font size and padding then follow the same
		// rules as a filled cell.
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE * 1.f));

		int padding;

		if(PC_Variables.getDisplayMetrics(null).screenWidth > allItemWidth){

			padding = (PC_Variables.getDisplayMetrics(null).screenWidth - allItemWidth) / 8;

		}else{
			padding = 0;
		}

		if(padding > 0){
			view.findViewById(R.id.i_lay_content).setPadding(padding, 0, padding, 0);
		}
		return view;
	}

	@Override
	public void displayItemDisabled(final View view, final boolean disabled, final int position)
	{
		// Gray filter when disabled, cleared otherwise; the selector is hidden in both cases, so
		// this call also removes a selection shown earlier.
		if (disabled == true)
			((ImageView)view.findViewById(R.id.i_img_content)).setColorFilter(PC_Variables.getGrayFilter());
		else
			((ImageView)view.findViewById(R.id.i_img_content)).clearColorFilter();

		view.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
	}

	@Override
	public void displayItemSelected(final View view, final boolean selected, final int position)
	{
		if (selected == true)
			view.findViewById(R.id.i_img_selector).setVisibility(View.VISIBLE);
		else
			view.findViewById(R.id.i_img_selector).setVisibility(View.GONE);
	}
}
