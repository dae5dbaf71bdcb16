/*
 * Runs a five-tab help screen. Four tabs show fixed sets of tutorial images through
 * HelpImageAdapter, and the fifth loads an FAQ list from the server and shows it with FAQAdapter.
 * handleButtons marks the pressed tab in currentSelectedTap, sets the header title and swaps the
 * list adapter, and initList starts on the first tab. fetchFAQList runs an InfoThread whose
 * listener stores the result in faqList and shows it only if the FAQ tab is still selected.
 * onItemClick uses that list to expand one entry at a time.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.adapter.FAQAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.info.InfoM;
import kr.elbeza.minime.service.info.InfoThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class FAQListHandler extends AbstractBaseListUIHandler {

	/**
	 * Title text size is screenW * 0.039 * 1.3; a 720 px screen gives 36.504, cast to 36 px.
	 */
	public static final double FONT_RATE = 0.039;
	
	private ArrayList<InfoM.Faq> faqList;
	private LayoutInflater inflater;
	private Context context;
	
	private ImageCacheManager cacheManager;
    /**
     * Remembers the last pressed tab so its selected state can be cleared and the FAQ tab can be
     * recognised in onItemClick and after the fetch.
     */
    private View currentSelectedTap = null;

	@Override
	public View getHeader() {
		FrameLayout header = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list_header, null);

		header.setBackgroundResource(R.drawable.bgi_list_header);
		
        FrameLayout lay_title = (FrameLayout) header.findViewById(R.id.i_lay_header);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lay_title.getLayoutParams();
        // The header is 14% of screen width tall; 720 px gives 100 px.
        params.height = (int)((double) PC_Variables.getDisplayMetrics(getActivity()).screenWidth * 0.14);
        lay_title.setLayoutParams(params);
		
		Button close_all = (Button)header.findViewById(R.id.i_btn_close_all);
        
        params = (FrameLayout.LayoutParams) close_all.getLayoutParams();	        
        // A square close button, 7% of width on each side (50 px on a 720 px screen), with a 2%
        // right margin (14 px).
        params.height = (int)((double) PC_Variables.getDisplayMetrics(getActivity()).screenWidth * 0.07);
        params.width  = (int)((double) PC_Variables.getDisplayMetrics(getActivity()).screenWidth * 0.07);
        
        params.setMargins(0, 0, (int)((double) PC_Variables.getDisplayMetrics(getActivity()).screenWidth * 0.02), 0);
        close_all.setLayoutParams(params);

		TextView title = (TextView) header.findViewById(R.id.i_txt_title);
		title.setText(R.string.h_title1);
		title.setTextColor(0xFFFFE8A6);
		title.setShadowLayer(1f, 0, -1, 0xFF000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((double) PC_Variables.getDisplayMetrics(getActivity()).screenWidth  * FONT_RATE * 1.3));
		
		return header;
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
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {

		// A new footer is inflated on each call.
		return LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_help, null);
	}

	@Override
	public View getBody(View view) {
		// Returning null means no wrapper body is built around the list.
		return null;
	}

	@Override
	public void finalize() {

	}

	@Override
	public boolean handleButtons(View view) {
		// Clears the previous tab first so only one tab appears selected.
		if(currentSelectedTap != null)
			currentSelectedTap.setSelected(false);
		 // The view is marked selected before its id is checked, so an unrecognised view also
		 // becomes the current tab before false is returned.
		 currentSelectedTap = view;
		 currentSelectedTap.setSelected(true);

		 //리스트에 어댑터 설정등
		    if(view.getId() == R.id.i_btn_help_tap1)
		    {
		    	TextView title = (TextView) (TextView) findViewById(R.id.i_txt_title);
		    	title.setText(R.string.h_title1);
		    	
		    	ArrayList<String> imgPath = new ArrayList<String>();
		    	
		    	// Image paths are built from "tab_page" names; tab 1 has four pages, tab 3 five
		    	// and tab 4 three.
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("1_1"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("1_2"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("1_3"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("1_4"));
		    	HelpImageAdapter adapter = new HelpImageAdapter(imgPath);
				setNewListData(adapter);//화면 바까자
		    }
		    else if(view.getId() == R.id.i_btn_help_tap2)
		    {
		    	TextView title = (TextView) (TextView) findViewById(R.id.i_txt_title);
		    	title.setText(R.string.h_tap2);
		 		
		    	ArrayList<String> imgPath = new ArrayList<String>();
		    	
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("2_1"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("2_2"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("2_3"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("2_4"));
		    	HelpImageAdapter adapter = new HelpImageAdapter(imgPath);
				setNewListData(adapter);
		    }
		    else if(view.getId() == R.id.i_btn_help_tap3) 
		    {
		    	TextView title = (TextView) (TextView) findViewById(R.id.i_txt_title);
		    	title.setText(R.string.h_tap3);
		    	
		    	ArrayList<String> imgPath = new ArrayList<String>();
				imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("3_1"));
				imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("3_2"));
				imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("3_3"));
				imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("3_4"));
				imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("3_5"));
		    	HelpImageAdapter adapter = new HelpImageAdapter(imgPath);
				setNewListData(adapter);
		    }
		    else if(view.getId() == R.id.i_btn_help_tap4)
		    {
		    	TextView title = (TextView) (TextView)  findViewById(R.id.i_txt_title);
		    	title.setText(R.string.h_title4);
		    	
		    	ArrayList<String> imgPath = new ArrayList<String>();
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("4_1"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("4_2"));
		    	imgPath.add(PC_ItemFolderPolicy.getImagePathTutorial("4_3"));
		    	HelpImageAdapter adapter = new HelpImageAdapter(imgPath);
				setNewListData(adapter);
		    }
		    else if(view.getId() == R.id.i_btn_help_tap5) {
		    	TextView title = (TextView) (TextView) findViewById(R.id.i_txt_title);
		    	title.setText(R.string.h_tap5);

		    	// The title changes at once, but the list is replaced only when the server
		    	// answers.
		    	fetchFAQList();
		    }
		    else {
		    	// Tells the caller that this view is not one of the five tabs.
		    	return false;
		    }
		
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// FAQ rows work as an accordion: the clicked entry toggles and every other entry closes.
		// With entry 2 open, clicking 2 closes it, while clicking 3 opens 3 and closes 2.
		if(currentSelectedTap != null && currentSelectedTap.getId() == R.id.i_btn_help_tap5){
			for(int i = 0; i < faqList.size(); i++){
				InfoM.Faq faq = faqList.get(i);
				if(i == position){
					faq.ui_visible = !faq.ui_visible;
				}else{
					faq.ui_visible = false;
				}
			}
			
			// Redraws the rows so the changed ui_visible flags take effect.
			notifyDataSetChanged();
		}
		
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... args) {
	}

	@Override
	public void initList(ListView listView, Bundle bundle) {
		this.cacheManager = ImageCacheManager.getInstance();
		
		this.setBackgroundColor(0xFF264860);	//리스트 백본색 변경
		
		// A transparent 2 px gap stands in for the divider line.
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(2);
		
		// Opens on the first tab by running the same path as a tab press.
		handleButtons(findViewById(R.id.i_btn_help_tap1));
	}
	
	//------------------
	private class HelpImageAdapter extends BaseAdapter {

		private ArrayList<String> imgAssetNames;
		
		public HelpImageAdapter(ArrayList<String> imgAssetNames) {
			super();
			
			this.imgAssetNames = imgAssetNames;
			
	        // Sets the outer handler's inflater and context, which getView reads; each new adapter
	        // overwrites them with the current activity.
	        FAQListHandler.this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        FAQListHandler.this.context = getActivity();
		}

		@Override
		public int getCount() {
			
			return imgAssetNames == null? 0 : imgAssetNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null instead of throwing.
			return imgAssetNames == null || position < 0 || position >= imgAssetNames.size()? null : imgAssetNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// Inflated without a parent; the image height is set only when a row is first
				// created.
				convertView = inflater.inflate(R.layout.itm_faq_image, null);
				
				ImageView imgFAQ = (ImageView)convertView.findViewById(R.id.i_img_faq_image);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imgFAQ.getLayoutParams();
				// Each image is 1.194 times the screen width tall; 720 px gives 859 px.
				params.height = (int)(PC_Variables.getDisplayMetrics(getActivity()).screenWidth * 1.194);
				imgFAQ.setLayoutParams(params);
			}
			
			ImageView imgFAQ = (ImageView)convertView.findViewById(R.id.i_img_faq_image);
			
			// Loads the image for this position's path into the row's ImageView through the shared
			// cache manager.
			FAQListHandler.this.cacheManager.findFromLocal(context, imgAssetNames.get(position), imgFAQ, false);
			
			return convertView;
		}
	}
	
	//----------------------
	public void fetchFAQList(){
		InfoThread thread = new InfoThread("/rpc/info/faq/list");
		thread.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
			
			@Override
			public void onCompleteAction(JsonResultModel result){
				if (result.success) {
					
					FAQListHandler.this.showLoading(false, null);
					final InfoM.FaqList faqList = (InfoM.FaqList) result.getResultData();
					// The field is updated before the tab check, so onItemClick works on the
					// newest list even if the tab changed in the meantime.
					FAQListHandler.this.faqList = faqList.faqlist;
					
					FAQListHandler.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Drops the result if the user left the FAQ tab while the request was
							// running.
							if (currentSelectedTap == null || currentSelectedTap.getId() != R.id.i_btn_help_tap5)
								return;
							FAQAdapter adapter = new FAQAdapter(FAQListHandler.this.getBaseContext(), faqList.faqlist);
							FAQListHandler.this.setNewListData(adapter);
						}
					});
				} else {
					// On failure the loading indicator is hidden and a load-failed notice is shown
					// on the UI thread; the current list stays as it was.
					FAQListHandler.this.showLoading(false, null);
					FAQListHandler.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							FAQListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog
											.makeBundle(
													FAQListHandler.this.getString(R.string.l_loading_data_fail), FAQListHandler.this.getString(R.string.m_loading_data_fail)));
						}
					});
				}
			}
			
			@Override
			@Deprecated
			protected void onComplete(JsonResultModel arg0, Object arg1) {}
			
		});
		
		// The request runs on its own thread, and the list is set to wait for new data with a
		// loading message.
		thread.start();
		prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
		
	}
}//end class
