/*
 * Shows a two-tab gift list, received and sent, inside a popup-style frame of top, body and footer
 * views. Choosing a tab in handleButtons sets the received flag, swaps the title image and
 * empty-view text, then fetchPresentList starts a PresentThread against "/rpc/present/list". Its
 * callback stores the result in presents. A non-empty result first goes to a native download, and
 * the adapter is only built in onRequestUiAction on ON_DOWNLOAD_COMPLETE. Empty or failed results
 * build the adapter at once. Tapping an item marks it checked and opens a detail screen, whose
 * result code can close this screen.
 */
package kr.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.adapter.GiftListAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.present.PresentM;
import kr.elbeza.minime.service.present.PresentThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class GiftListHandler extends AbstractBaseListUIHandler {
	
	/**
	 * Page size sent as rowcnt; getThread always asks for rowno 0, so each fetch requests only the
	 * first 20 rows.
	 */
	public static final int ROWCNT	= 20;
	/**
	 * Latest server result; the default callback resets it to null before reading new data, and
	 * onItemClick and onRequestUiAction both read it.
	 */
	private PresentM.PresentList	presents;
	/**
	 * Active tab; the default callback compares its own received argument against this so a late
	 * reply for the other tab is dropped.
	 */
	private boolean		received;	
	/**
	 * False makes the next download completion build a new adapter; true would only refresh the
	 * current one.
	 */
	public boolean isAdapter = false;
	
	private ImageCacheManager	cacheManager;
	
	//Empty view
	private TextView	listEmptyViewMessage;
	private LinearLayout.LayoutParams lllp;
	private ImageView iv;

	
	/**
	 * Last tab handled, so a repeated tap on the same tab skips reloading.
	 */
	private View		curTabButton = null;
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_received);
	}
	
	@Override
	public View getTop() {
		return fitTopLayout((FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, null));
	}

	@Override
	public View getHeader() { 
		return null;
	}

	@Override
	public View getBody(View param) {
		// The list view passed in is placed inside the middle frame before margins and side widths
		// are scaled.
		FrameLayout layout = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);
		FrameLayout listlayout = (FrameLayout)layout.findViewById(R.id.bg_popuplist_mid);
		listlayout.addView(param);
		return fitBodyLayout(layout);
	}

	@Override
	public View getFooter() {
		return fitFooterLayout((FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gift_box_list, null));
	}
	
	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void finalize() {
	}

	@Override
	public void initList(ListView param, Bundle extra) {
		
		this.cacheManager = ImageCacheManager.getInstance(); 
		
		this.setBackgroundColor(Color.parseColor("#DABFF9"));
		param.setSelector(new ColorDrawable(Color.TRANSPARENT));
		param.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider height scales with mFactorSW; for example a factor of 1.5 gives (int)(4 * 1.5) =
		// 6 px.
		param.setDividerHeight((int) (4 * mFactorSW));
		
		// The empty view is added to the list's parent because setEmptyView only toggles
		// visibility of a view already in the hierarchy; it starts GONE.
		RelativeLayout emptyview = (RelativeLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.emp_icon_text, null);
		
		emptyview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		emptyview.setVisibility(View.GONE);
		// Must run before handleButtons below, since it assigns listEmptyViewMessage, which
		// handleButtons dereferences.
		fitLayoutEmptyView(emptyview);
		
		((ViewGroup)param.getParent()).addView(emptyview);
		param.setEmptyView(emptyview);
		
		
		// Selecting the received tab here triggers the first fetch when the list is set up.
		handleButtons(this.findViewById(R.id.i_btn_received));
	}
	
	@Override
	public boolean handleButtons(View v){
		if (curTabButton == v) {
			return true;
		}		
		
		if(v.getId() == R.id.i_btn_received){
			this.findViewById(R.id.i_btn_received).setSelected(true);
			this.findViewById(R.id.i_btn_sent).setSelected(false);
			// 타이틀을 변경한다.
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_received);
			ImageView mCommonTitle = (ImageView) findViewById(R.id.i_common_title);
			mCommonTitle.setImageDrawable(bd);		
			// 리스트를 로딩한다.
			received = true;
			
			// The message is hidden during loading so old empty text does not show; the callback
			// or download completion makes it visible again.
			listEmptyViewMessage.setVisibility(View.INVISIBLE);	
			listEmptyViewMessage.setText(R.string.i_list_emp_present_get);
			this.fetchPresentList(true, true, null);
			
		}else if(v.getId() == R.id.i_btn_sent){
			this.findViewById(R.id.i_btn_received).setSelected(false);
			this.findViewById(R.id.i_btn_sent).setSelected(true);
			// 타이틀을 변경한다.
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_send);
			ImageView mCommonTitle = (ImageView) findViewById(R.id.i_common_title);
			mCommonTitle.setImageDrawable(bd);			
			// 리스트를 로딩한다.
			
			listEmptyViewMessage.setVisibility(View.INVISIBLE);	
			listEmptyViewMessage.setText(R.string.i_list_emp_present_sent);
			received = false;
			// Present back info is cleared only when switching to the sent tab.
			PocketColonyDirector.getInstance().setPresentBackInfo(null);
			this.fetchPresentList(true, false, null);
		}else{
			// Unknown ids return false and leave curTabButton unchanged.
			return false;
		}
		
		curTabButton = v;
		return true;	
	}
	
	@Override
	public void onItemClick(final AdapterView<?> a, final View v, final int pos, final long id) {

		// pos indexes presentlist directly, so it must match the adapter row order built from the
		// same list.
		PresentM.PresentList presentlist = presents;
		if(presentlist != null && presentlist.presentlist != null && presentlist.presentlist.size() != 0){
			PresentM.PresentItem item = presentlist.presentlist.get(pos);
			item.checked = true;
			presentlist.presentlist.set(pos, item);
			
			Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
			intent.putExtra("comlistid", ListId.GIFT_DETAIL);
			intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
			intent.putExtra("received", received);
			intent.putExtra("post_model", item);
			// Request code 37678 is matched again in onActivityResult.
			this.startActivityForResult(intent, 37678);
		}
		
	}
	
	/**
	 * dialog controls both the loading indicator and the failure dialog; a non-null listener
	 * replaces the default callback entirely, so none of the list handling below runs.
	 */
	public void fetchPresentList(final boolean dialog, final boolean received, final PocketColonyCompleteListener listener){
		PresentThread thread = getThread(received);
		if(listener != null){
			thread.setCompleteListener(listener);
		}else{
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(JsonResultModel result) {
					// Drops the result if the user switched tabs after this request started.
					if(received != GiftListHandler.this.received){
						return;
					}
					presents = null;
					if(result.success){
						showLoading(false, "");					
						presents = (PresentM.PresentList)result.getResultData();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if(presents != null){
									if(presents.presentlist != null && presents.presentlist.size() > 0){
										isAdapter = false;
										// Items are handed to native download as a string built
										// under the key "items"; the list appears later when
										// ON_DOWNLOAD_COMPLETE arrives.
										JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithArrayValue(presents.presentlist, "items"));
									}else{
										// An empty list still gets an adapter, so the empty view
										// can show the tab's message.
										listEmptyViewMessage.setVisibility(View.VISIBLE);
										setNewListData(new GiftListAdapter(getActivity(), received, presents, cacheManager, GiftListHandler.this));
									}
								}
								else{
									listEmptyViewMessage.setVisibility(View.VISIBLE);
									setNewListData(new GiftListAdapter(getActivity(), received, presents, cacheManager, GiftListHandler.this));
								}
							}
						});
					}else{
						// On failure the adapter is built with presents still null, which shows
						// the empty view.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listEmptyViewMessage.setVisibility(View.VISIBLE);
								setNewListData(new GiftListAdapter(getActivity(), received, presents, cacheManager, GiftListHandler.this));
							}
						});
						// The failure dialog appears only for fetches that also showed the loading
						// indicator.
						if(dialog){
							showLoading(false, "");					
							Bundle args = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_load_item_fail));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
						}
					}					
				}
			});
		}
		
		// The thread is started before the loading indicator is shown; the callback routes all
		// view changes through runOnUiThread.
		thread.start();
		if(dialog){
			showLoading(true, "");
		}
	}
	
	/**
	 * For example, received true yields rowcnt 20, rowno 0, order desc and listtype R; false
	 * changes only listtype to S.
	 */
	public PresentThread getThread(boolean received){
		PresentThread thread = new PresentThread("/rpc/present/list");
			
		thread.addParam("rowcnt", ROWCNT);
		thread.addParam("rowno", 0);
		thread.addParam("order", "desc");
		if(received){
			thread.addParam("listtype", "R");
		}else{
			thread.addParam("listtype", "S");
		}		
		
		return thread;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 37678){
			// Result 3 is consumed with no action; result 5 is passed to this screen's caller as
			// result 5 and the screen closes; anything else is reported as unhandled.
			switch(resultCode){
			case 3:			
				return true;
			case 5:
				setResult(5);
				closeActivity();
				return true;
			default:
				return false;
			}
		}
		
		return false;
	}

	@Override
	public void onRequestUiAction(
		ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... args) {
		
		switch (actionID) {
		case ON_DOWNLOAD_COMPLETE:					
			this.showLoading(false, "");
			// When the server's rowno is above 0, a placeholder item with ui_loader set is
			// appended after the real items.
			if(presents != null && presents.presentlist !=null && presents.rowno > 0){
				PresentM.PresentItem uiloader = new PresentM.PresentItem();
				uiloader.ui_loader = true;
				presents.presentlist.add(uiloader);
			}
			
			// With isAdapter false, which is the only value the shown code assigns, a fresh
			// adapter is built; otherwise the existing one is notified of the changed list.
			if(!isAdapter){
				listEmptyViewMessage.setVisibility(View.VISIBLE);	
				setNewListData(new GiftListAdapter(getActivity(), received, presents, cacheManager, GiftListHandler.this));
			}else{				
				((GiftListAdapter)(getListView().getAdapter())).notifyDataSetChanged();
			}
			break;
			
		default: {
			break;
		}
		}		
	}
	
	//-------------------------------------------------------------------------------
	// POPUP LIST 타입 레이아웃 설정
	//-------------------------------------------------------------------------------
	private View fitFooterLayout(View view) {
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_lay_footer), (int) (12 * mFactorSW), -100000, (int) (12 * mFactorSW), (int) (15 * mFactorSW));
		
		// Both tab buttons get the same scaled size; a factor of 0.5 gives 155 x 79 px.
		int	btn_W = (int) (310 * mFactorSW);
		int	btn_H = (int) (158 * mFactorSW);		
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_received), btn_W, btn_H);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_btn_sent), btn_W, btn_H);
		
		return view;
	}

	private View fitTopLayout(View view) {
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_top), (int) (15 * mFactorSW), 0, (int) (15 * mFactorSW), 0);
		
		// The left and right top corners are square at this scaled size, while the middle strip
		// gets only this height.
		int l_w_h = (int) (22 * mFactorSW);
		
		ImageView lt_bmp = (ImageView)view.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, lt_bmp, l_w_h, l_w_h);	
		mRmpManager.addBackgroundBitmap(lt_bmp, R.drawable.bg_popuplist_lt);
		
		ImageView mt_bmp = (ImageView)view.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, mt_bmp, -100000, l_w_h);	
		mRmpManager.addBackgroundBitmap(mt_bmp, R.drawable.bg_popuplist_mt);
		
		ImageView rt_bmp = (ImageView)view.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, rt_bmp, l_w_h, l_w_h);
		mRmpManager.addBackgroundBitmap(rt_bmp, R.drawable.bg_popuplist_rt);
		
		return view;
	}
	
	private View fitBodyLayout(View view) {
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_middle), (int) (15 * mFactorSW), -100000, (int) (15 * mFactorSW), -100000);
		
		int m_w = (int) (22 * mFactorSW);
		
		// Left and right side strips share the corner width so the frame edges line up with the
		// top row.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), m_w, -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), m_w, -100000);
		
		return view;
	}
	
	/**
	 * Sizes the image to 215 x 216 scaled but hides it, and keeps the message TextView in a field
	 * for the tab handlers.
	 */
	void fitLayoutEmptyView(View emptyview){
		
		iv = (ImageView)emptyview.findViewById(R.id.img_cryingboy);		
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();		
		lllp.width = (int)(215 * mFactorSW);
		lllp.height = (int)(216 * mFactorSW);
		iv.setLayoutParams(lllp);
		iv.setVisibility(View.GONE);
		
		listEmptyViewMessage = (TextView)emptyview.findViewById(R.id.i_txt_message);
		lllp =(LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();		
		lllp.setMargins((int)(40 * mFactorSW), (int)(40 * mFactorSW), (int)(40 * mFactorSW), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		// Text size is given in pixels so it follows mFactorSW; a factor of 2 gives 52 px.
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));		
	}
}
