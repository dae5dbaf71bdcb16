/*
 * Shows the medals of one medal group as a list screen. initList reads the group from the launch
 * extras and fills the header title and user count. fetchList then requests that group's medals on
 * a MedalThread. On success it stores the result in medals and installs a new MedalAdapter on the
 * UI thread; on failure it shows an error dialog; in both cases it hides the loading indicator.
 * The header, the body, the footer and each freshly inflated row size their views by multiplying
 * design pixel values by mFactorSW. They all reuse one shared set of view and layout-param fields
 * as scratch.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.medal.MedalGroupM;
import kr.elbeza.minime.service.medal.MedalThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.view.CommonListBodyView;
import kr.elbeza.minime.view.ItemThumbView;

public class MedalHandler extends AbstractBaseListUIHandler
{
	/**
	 * Group passed in through the extras. Its medalGroupid selects which medals are requested, its
	 * name fills the header title and its userCnt fills the footer count.
	 */
	private MedalGroupM.MedalGroup medalGroup;
	/**
	 * Result of the medal request. It stays null until a successful response, so MedalAdapter
	 * reports zero rows before then.
	 */
	private MedalGroupM.Medalist medals;
	/**
	 * Obtained in initList and used by every row in getView to load its medal image.
	 */
	private ImageCacheManager	cacheManager;

	//for resize
	private ListView lv;
	/**
	 * These fields are scratch references that each sizing block in getHeader, getFooter and
	 * getView overwrites. The value left in any of them is only the last view or params object
	 * touched, and later code does not rely on it.
	 */
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private TextView tv;
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;
	private FrameLayout fl;
    private FrameLayout.LayoutParams fllp;
    private FrameLayout.LayoutParams listFllp;
	private Button btn;
	private ImageView iv;

	/**
	 * This screen supplies no bottom view, title bitmap or top view; each of these three methods
	 * returns null.
	 */
	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getHeader() {

		// This local ll shadows the field of the same name. Plain ll below means the header root,
		// while this.ll names the field. Every size below is a design value times mFactorSW,
		// truncated by the int cast: with mFactorSW 0.75, the frame height 122 gives 91.5 and then
		// 91.
		LinearLayout ll = null;
		ll = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(
				R.layout.hdr_medal_header, null);
 
        fl = (FrameLayout) ll.findViewById(R.id.i_lay_title);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (mFactorSW * 122);
        fl.setLayoutParams(lllp);  
        
        // The drawable is cast to BitmapDrawable because the bitmap's own width and height are
        // scaled to size the title image.
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_metal_list);
        if(d != null){
        	iv = (ImageView) ll.findViewById(R.id.metal_header_title);
        	iv.setImageDrawable(d);
        	// The title image keeps its bitmap's proportions. A 300 by 60 bitmap with mFactorSW
        	// 1.5 is drawn at 450 by 90, placed 15 px from the top.
        	Bitmap b = d.getBitmap();
        	int bHeight = b.getHeight();
        	int bWidth = b.getWidth();
        	// -100000 leaves the horizontal position unspecified
        	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int)(10 * mFactorSW), (int)(bWidth * mFactorSW), (int)(bHeight * mFactorSW));
        }

        // Back button, the one id handleButtons acts on. With mFactorSW 1.5 it becomes 105 by 111
        // px at left 27 and top 15.
        btn = (Button) ll.findViewById(R.id.i_btn_backe);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (mFactorSW * 70);
        fllp.height = (int) (mFactorSW * 74);
        fllp.leftMargin = (int) (mFactorSW * 18);
        fllp.topMargin = (int) (mFactorSW * 10);
        btn.setLayoutParams(fllp);

        // Close-all button. It is only sized here; handleButtons in this class does not test its
        // id.
        btn = (Button) ll.findViewById(R.id.i_btn_close_all);
        fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
        fllp.width = (int) (mFactorSW * 72);
        fllp.height = (int) (mFactorSW * 78);
        fllp.leftMargin = (int) (mFactorSW * 552);
        fllp.topMargin = (int) (mFactorSW * 10);
        btn.setLayoutParams(fllp);

        // Assigning the field this.ll does not change the local ll, so the lookups below still
        // search the whole header.
        this.ll = (LinearLayout) ll.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) this.ll.getLayoutParams();
        fllp.height = (int) (mFactorSW * 97);
        fllp.setMargins((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), 0);
        this.ll.setLayoutParams(fllp); 
        
        // The frame pieces get fixed 22 px sides. The lt and rt pieces are sized in both
        // directions, mt only in height, and ml and mr only in width, so the other dimension comes
        // from the layout file.
        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();     
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp); 

        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp); 

        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);         

        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);         


        iv = (ImageView) ll.findViewById(R.id.bg_popuplit_category);  
        fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp.width = (int) (mFactorSW * 560);
        fllp.height = (int) (mFactorSW * 68);
        fllp.leftMargin = (int) (mFactorSW * 40);
        fllp.topMargin = (int) (mFactorSW * 25);
        iv.setLayoutParams(fllp); 

        // Title text that initList later fills with the group name. Its size is given in raw
        // pixels, so it follows mFactorSW and not the system font scale.
        tv = (TextView) ll.findViewById(R.id.tvmedalname);
        fllp = (FrameLayout.LayoutParams) tv.getLayoutParams();
        fllp.width = (int) (mFactorSW * 520);
        fllp.height = (int) (mFactorSW * 68);
        fllp.leftMargin = (int) (mFactorSW * 61);
        fllp.topMargin = (int) (mFactorSW *25);
        tv.setLayoutParams(fllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW *34));

		return ll;		
	}

    public static final double FONT_RATE = 0.039; 
	@Override
	public View getBody(View body) {
		// Wraps the list in a CommonListBodyView with its top and bottom backgrounds hidden. When
		// body is null, the empty wrapper is returned.
		CommonListBodyView bv = new CommonListBodyView(getActivity(), ListId.MEDAL_LIST, mRmpManager);
		bv.setBgTopVisibility(View.GONE);
		bv.setBgBottomVisibility(View.GONE);

		if (body != null) {
			// body is cast to ListView, so a non-null body must be the list itself.
			lv = (ListView) body;
			// A ColorDrawable of 0 is fully transparent, so pressed rows show no highlight.
			lv.setSelector(new ColorDrawable(0));
			lv.setDivider(this.getResources().getDrawable(R.drawable.divider_pop_list));
			lv.setDividerHeight((int)(4 * mFactorSW));
			
			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP| Gravity.LEFT);
			// The list is inset inside the wrapper; with mFactorSW 2 the left, top, right and
			// bottom margins are 54, 26, 54 and 98 px.
			listFllp.setMargins((int)(27 * mFactorSW), (int)(13 * mFactorSW), (int)(27 * mFactorSW), (int)(49 * mFactorSW));
			bv.addView(body, listFllp);			
		}
		 

		return bv;
	}

	@Override
	public View getFooter() {
		// Builds the footer the same way as the header, with the same split between the local root
		// ll and the field this.ll.
		LinearLayout ll = null;
		ll = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(
				R.layout.hdr_medal_footer, null);

		fl = (FrameLayout) ll.findViewById(R.id.bg_popuplist_footer_frame);
        lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
        lllp.height = (int) (mFactorSW * 114);
        fl.setLayoutParams(lllp);  
        
        this.ll = (LinearLayout) ll.findViewById(R.id.bg_popuplist_footer);
        fllp = (FrameLayout.LayoutParams) this.ll.getLayoutParams();
        fllp.setMargins((int) (mFactorSW * 15), 0, (int) (mFactorSW * 15), (int) (mFactorSW * 15));
        this.ll.setLayoutParams(fllp); 
        
        // Count background, 208 by 38 design px, placed 375 from the left and 17 from the top
        // before scaling.
        this.ll = (LinearLayout) ll.findViewById(R.id.tvmedal_medal_count_bg);
        fllp = (FrameLayout.LayoutParams) this.ll.getLayoutParams();
        fllp.width = (int) (mFactorSW * 208);
        fllp.height = (int) (mFactorSW * 38);
        fllp.setMargins((int) (mFactorSW * 375), (int) (mFactorSW * 17), 0, 0);
        this.ll.setLayoutParams(fllp); 
                
        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);         

        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (mFactorSW * 22);
        iv.setLayoutParams(lllp);
        
        // Bottom frame pieces: lb and rb are 22 by 46 px, while mb is given only its 46 px height.
        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 46);
        iv.setLayoutParams(lllp); 

        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.height = (int) (mFactorSW * 46);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) ll.findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 46);
        iv.setLayoutParams(lllp); 
        
        iv = (ImageView) ll.findViewById(R.id.icon_gold_total);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams(); 
        lllp.width = (int) (mFactorSW * 22);
        lllp.height = (int) (mFactorSW * 23);
        lllp.setMargins((int) (mFactorSW * 7), 0, 0, 0);
        iv.setLayoutParams(lllp); 
                        
        tv = (TextView) ll.findViewById(R.id.tvmedal_count_text);     
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.setMargins((int) (mFactorSW * 2), 0, 0, 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW *18));

        // initList fills this view with the group's user count.
        TextView medalCnt = (TextView) ll.findViewById(R.id.tvmedalcnt);
        lllp = (LinearLayout.LayoutParams) medalCnt.getLayoutParams();
        lllp.setMargins(0, 0, (int) (mFactorSW * 17), 0);
        medalCnt.setLayoutParams(lllp);
        medalCnt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20));
                
        tv = (TextView) ll.findViewById(R.id.tvmedalcnt_mai);
        lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.width = (int) (mFactorSW *23);
        lllp.setMargins(0, 0, (int) (mFactorSW * 10), 0);
        tv.setLayoutParams(lllp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 18));
		return ll;	
	}

	@Override
	public void initList(ListView listview, Bundle extra) {
		// Plays the entry slide from the right; onBackPressed plays the mirrored system pair when
		// the screen is left.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		cacheManager = ImageCacheManager.getInstance();
		setBackgroundColor(0xffffe383);
		// extra must carry a serialized MedalGroup under MEDALGROUP. Without it, medalGroup is
		// null and the setText calls below throw.
		medalGroup = (MedalGroupM.MedalGroup)extra.getSerializable("MEDALGROUP");
		TextView title = null;
		// The header views must already be reachable through findViewById here, or the lookup
		// returns null and setText throws.
		title=(TextView)findViewById(R.id.tvmedalname);
		title.setText(medalGroup.name);
		// MedalAdapter rows reuse the id tvmedalcnt, but no adapter is set until fetchList
		// succeeds, so no row exists yet at this lookup.
		title=(TextView)findViewById(R.id.tvmedalcnt);
		// Formats with the default locale's grouping, for example 12345 as 12,345 in an English
		// locale.
		title.setText(NumberFormat.getInstance().format(medalGroup.userCnt));
		
		// Called last because the request reads medalGroup, which is assigned above.
		fetchList();
	}
	
	private void fetchList() {
		// Requests the medal list of the current group by its medalGroupid. The listener below
		// does all of its view work through runOnUiThread.
		MedalThread t = new MedalThread("/rpc/medal/medallist");
		t.addParam("medalGroupid", medalGroup.medalGroupid);
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				if(result.success)
				{
					// medals is assigned before the adapter is posted, so the adapter built on the
					// UI thread reads the new data.
					medals = (MedalGroupM.Medalist)result.getResultData();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A fresh adapter is handed over on each success instead of notifying
							// an existing one.
							setNewListData(new MedalAdapter());
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The notification text is built from the failed result by
							// ErrorMessageUtil.
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					});
				}
				
				// Runs after either branch, so the loading indicator is hidden on success and
				// failure alike. It is queued after the list or dialog runnable.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
					}
				});
			}
		});
		// The loading indicator is shown before the request thread is started.
		showLoading(true, "");
		t.start();
	}

	@Override
	public boolean handleButtons(View v) {
		// Only the back button is acted on, yet true is returned for every view.
		if(v.getId()==R.id.i_btn_backe)
			onBackPressed();
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Finishes the screen and plays the system slide pair, which mirrors the entry animation
		// set in initList.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * Rows have no click action; tapping a medal does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * This screen does no work for UI action requests or on finalization.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID,
			Object... objectParams) {

	}

	@Override
	public void finalize() {

	}

	/**
	 * Serves one row per entry in medals.data, reading the outer handler's fields. It therefore
	 * shows data only after a successful fetch.
	 */
	public class MedalAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MedalAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Returns 0 while medals or its data is null, so the list stays empty until the fetch
			// succeeds.
			if(medals != null && medals.data != null)
			{
				return medals.data.size();
			}
			return 0;
		}

		@Override
		public MedalGroupM.Medal getItem(int pos) {
			if(medals != null && medals.data != null)
			{
				// pos is used as given; the list only asks for positions below getCount.
				return medals.data.get(pos);

			}
			return null;
		}

		@Override
		public long getItemId(int pos) {
			// The row position doubles as its id.
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			final MedalGroupM.Medal medal = getItem(pos);
			// Sizing runs only for a freshly inflated row. A recycled row keeps the layout params
			// it was given when first inflated.
			if (v == null) {
				v = inflater.inflate(R.layout.itm_medal, parent, false);

				android.view.ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				// The row height is 120 design px, for example 180 px with mFactorSW 1.5.
				layoutParams.height= (int) (mFactorSW * 120);
				v.setLayoutParams(layoutParams); // causes layout update 
				
				rl = (RelativeLayout) v.findViewById(R.id.rel_ivmedal);
				lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
				lllp.width = (int) (mFactorSW * 110);
				lllp.leftMargin = (int) (mFactorSW * 15);
				lllp.topMargin = (int) (mFactorSW * 3);
				lllp.bottomMargin = (int) (mFactorSW * 3);
				rl.setLayoutParams(lllp); 

                rl = (RelativeLayout) v.findViewById(R.id.ivmedal_detail);
                lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
                lllp.width = (int) (mFactorSW * 420);
                lllp.leftMargin = (int) (mFactorSW * 16);
                rl.setLayoutParams(lllp); 
                            
                TextView nameView = (TextView) v.findViewById(R.id.tvmedal);
                // The name and count are also set again after this block, so recycled rows get
                // them too.
                nameView.setText(medal.name);
                rllp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                rllp.setMargins(0, (int)(mFactorSW * 12), 0, 0);
                nameView.setLayoutParams(rllp);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 24)); 

                // 레이아웃 나눠지는 것들 처리
                ll = (LinearLayout) v.findViewById(R.id.tvmedal_medal_count_bg);     
                rllp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
                rllp.width = (int) (mFactorSW * 208);
                rllp.height = (int) (mFactorSW * 38);
                rllp.setMargins(0, (int)(mFactorSW * 60), 0, 0);
                ll.setLayoutParams(rllp);
        
                iv = (ImageView) v.findViewById(R.id.icon_gold_total);
                lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                lllp.width = (int) (mFactorSW * 22);
                lllp.height = (int) (mFactorSW * 23);
                lllp.setMargins((int) (mFactorSW * 7), 0, 0, 0);
                iv.setLayoutParams(lllp); 

                  
                tv = (TextView) v.findViewById(R.id.tvmedal_count_text);    
                lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                lllp.setMargins((int) (mFactorSW * 2), 0, 0, 0);
                tv.setLayoutParams(lllp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW *18));

                TextView cntView = (TextView) v.findViewById(R.id.tvmedalcnt);
                cntView.setText(NumberFormat.getInstance().format(medal.userCnt));
                lllp = (LinearLayout.LayoutParams) cntView.getLayoutParams();
                lllp.setMargins(0, 0, (int) (mFactorSW * 17), 0);
                cntView.setLayoutParams(lllp);
                cntView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20));
                        
                tv = (TextView) v.findViewById(R.id.tvmedalcnt_mai);
                lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                lllp.width = (int) (mFactorSW *23);                
                lllp.setMargins(0, 0, (int) (mFactorSW * 10), 0);
                tv.setLayoutParams(lllp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 18));
			}
			// Runs for both new and recycled rows, so the image, name and count always match the
			// medal at pos. This local tv is an ItemThumbView and shadows the TextView field of
			// the same name.
			ItemThumbView tv = (ItemThumbView)v.findViewById(R.id.ivmedal);
			
			// The image path is derived from medalid through PC_ItemFolderPolicy and loaded into
			// the thumbnail's inner ImageView.
			cacheManager.findFromLocal(getActivity(),
					PC_ItemFolderPolicy.questMedalImageWithId(medal.medalid), 
					tv.getThumbImageView(), true, true, 0, 0);
			((TextView) v.findViewById(R.id.tvmedal)).setText(medal.name);
			((TextView) v.findViewById(R.id.tvmedalcnt)).setText(NumberFormat.getInstance().format(medal.userCnt));
			return v;
		}
	}
}
