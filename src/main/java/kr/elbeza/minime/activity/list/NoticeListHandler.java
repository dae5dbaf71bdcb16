/*
 * Shows the notice list: initList styles the list, starts an InfoThread request and shows a
 * loading message. On success, checkNewFlag runs on the UI thread and merges the server items with
 * the list saved in a private file to decide each item's new marker, then installs a
 * NoticeAdapter; if the response names a banner, it is also shown. Tapping a row opens a
 * full-screen dialog and clears that item's marker, and finalize writes the model back to the file
 * so cleared markers stay cleared. The banner image is downloaded on a background thread, and
 * tapping it opens a confirmation dialog whose positive button reports an event and opens the
 * page.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.adapter.NoticeAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.event.EventThread;
import kr.elbeza.minime.service.info.InfoM;
import kr.elbeza.minime.service.info.InfoThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;

public class NoticeListHandler extends AbstractBaseListUIHandler{
	private static String TAG = NoticeListHandler.class.getSimpleName();
	private ImageCacheManager cacheManager;
	/**
	 * Server notice list shared by the adapter, onItemClick (indexed by row position) and
	 * finalize; it stays null until the first successful response.
	 */
	private ArrayList<InfoM.Info> model;

	/**
	 * Name of the app-private file used by both saveInfoList and getInfoList, so the saved list
	 * and the reloaded one are the same file.
	 */
	private final String FILE_NAME = "NoticeList";

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_notice);
	}

	@Override
	public View getTop() {
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		FrameLayout topLayout = (FrameLayout) layoutInflater.inflate(R.layout.hdr_common_list, null);
		return fitTopLayout(topLayout);
	}

	@Override
	public View getBody(View view) {
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		FrameLayout bodyLayout = (FrameLayout) layoutInflater.inflate(R.layout.bdy_common_list, null);
		FrameLayout v = (FrameLayout) bodyLayout.findViewById(R.id.bg_popuplist_mid);
		v.addView(view);

		return fitBodyLayout(bodyLayout);
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());
		FrameLayout bottomLayout = (FrameLayout) layoutInflater.inflate(R.layout.ftr_common_list, null);
		return fitFooterLayout(bottomLayout);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void initList(final ListView lvList, Bundle saveBundle) {
		setBackgroundColor(Color.parseColor("#e0cbff"));

		lvList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvList.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider height scales with the screen factor, e.g. a factor of 1.5 gives 6 px.
		lvList.setDividerHeight((int) (4.0 * mFactorSW));

		cacheManager = ImageCacheManager.getInstance();

		InfoThread t = new InfoThread("/rpc/info/info/list");
		t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
			@Override
			@Deprecated
			protected void onComplete(JsonResultModel result, Object passParam) {

			}
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The loading message from prepareToReceiveNewListData is hidden on both success
				// and failure.
				NoticeListHandler.this.showLoading(false, null);

				if(result.success){
					// Posted to the UI thread because the work replaces the list adapter and
					// changes the banner view.
					NoticeListHandler.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							InfoM.InfoList infoList = (InfoM.InfoList) result.getResultData();

							NoticeListHandler.this.checkNewFlag(infoList);

							//페이스북 배너 노출 유무 설정
							if(infoList.fbbanner != null && ! "".equals(infoList.fbbanner)){
								NoticeListHandler.this.showBanner(infoList.fbbanner);
							}
						}
					});

				} else {
					NoticeListHandler.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure no adapter is set; only a notification dialog with the
							// failure title and message is shown.
							final Bundle b = NotificationDialog.makeBundle(NoticeListHandler.this.getString(R.string.l_loading_data_fail), NoticeListHandler.this.getString(R.string.m_notice_loading_data_fail));
							NoticeListHandler.this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
						}
					});
				}
			}
		});
		t.start();

		prepareToReceiveNewListData(getString(R.string.m_notice_loading_data));
	}

	/**
	 * Works in two passes. First it marks recent items as new, then it lets flags saved from the
	 * previous session override them. It finally rebinds the list to the updated model.
	 */
	public void checkNewFlag(InfoM.InfoList infoList){
		ArrayList<InfoM.Info> oldModel = null;
		//전체 데이터 가져온다.
		model = infoList.infolist;

		try {
			//기존 데이터 파일로 부터 저장해 놓은 날짜 리스트를 가져 온다.
			oldModel = getInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both sysTime and starttime are compared against a millisecond span.
		long sysTime = PocketColonyDirector.getInstance().getSysTime();
		//기본적으로 5일 이전 데이터는 New와 관련없이 과거 데이터다
		final long fewday = 60 * 60 * (long)1000 * (long)24 * 5;
		for(InfoM.Info info: model){
			// An item that started 2 days ago gives 172,800,000 < 432,000,000, so it is marked
			// new; older items keep the is_new value they arrived with.
			if(sysTime - info.starttime < fewday){
				info.is_new = true;
			}
		}

		//기존 데이터와 서버 데이터의 내 데이터가 일치 할경우 기존 데이터의 정보로 신규 여부를 판단
		if(oldModel != null && oldModel.size() > 0){
			for(InfoM.Info info: model){
				for(InfoM.Info info2: oldModel){
					if(info.infoseq == info2.infoseq){
						info.is_new = info2.is_new;
					}
				}
			}
		}

		// The adapter gets the same list object, so changeNewFlag and finalize act on exactly what
		// is displayed.
		setNewListData(new NoticeAdapter(getActivity(), model, cacheManager));
	}

	/**
	 * Serializes the whole list in one writeObject, replacing the file contents; an IOException is
	 * rethrown wrapped in Exception, while errors on close are only printed.
	 */
	public void saveInfoList(ArrayList<InfoM.Info> list) throws Exception {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;

		try {
			fos = getBaseContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(list);
		} catch (IOException e) {
			throw new Exception(e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file is absent or unreadable, because openFileInput's
	 * FileNotFoundException and deserialization errors are caught here; checkNewFlag treats null
	 * as having no saved flags.
	 */
	public ArrayList<InfoM.Info> getInfoList() throws Exception {
		ArrayList<InfoM.Info> list = null;
		FileInputStream fis = null;
		ObjectInputStream is = null;

		try {
			fis = getBaseContext().openFileInput(FILE_NAME);
			is = new ObjectInputStream(fis);
			list = (ArrayList<InfoM.Info>) is.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public boolean handleButtons(View v) {
		// Banner tap: the userdata value set below is the same number handled by the case in
		// handlePopupButtons, which ties the positive button to this dialog.
		if(v.getId() == R.id.i_img_banner){
			final Bundle b = NotificationDialog.makeBundle("", getString(R.string.m_goto_facebook), 2);
			b.putInt("userdata", 37743);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
			return false;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index model directly; this is consistent because getHeader returns null, so no
		// header row shifts them.
		InfoM.Info item = model.get(position);
		final Bundle bundle = new Bundle();
		bundle.putString("title", item.title);
		bundle.putString("desciption", item.detail);
		showDialog(AbstractCommonDialog.DID_FULLSCREEN_NOTIFICATION, bundle);

		// The flag is cleared in the model and the row's marker is hidden at once, without waiting
		// for the adapter to redraw.
		changeNewFlag(position);
		view.findViewById(R.id.i_img_new).setVisibility(View.GONE);
	}

	@Override
	public boolean handlePopupButtons(View view, int dialogType, Object userdata) {
		switch (dialogType) {
		// The positive button reports the event and opens the page; any other button of this
		// dialog is still consumed by returning true.
		case 37743:
			if(view.getId() == R.id.i_btn_positive){
				//페이스북 follower 리뷰용
				EventThread.invitaionEventReview(10, new PocketColonyListener(getActivity(),false) {
					@Override
					protected void onComplete(JsonResultModel result, Object passParam) {
						NoticeListHandler.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NoticeListHandler.this.showLoading(false, null);
							}
						});
					}
				});
				startActivity(getOpenFacebookIntent(getActivity()));
			}
			return true;
		default:
			break;
		}
		return super.handlePopupButtons(view, dialogType, userdata);
	}

	/**
	 * getPackageInfo throws when the app package is not installed, so the catch falls back to the
	 * web page URL.
	 */
	public static Intent getOpenFacebookIntent(Context context) {
		try {
			context.getPackageManager()
					.getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://page/000000000000000"));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/examplepage"));
		}
	}

	@Override
	public void finalize() {
		try {
			saveInfoList(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeNewFlag(int position){
		model.get(position).is_new = false;
	}

	// --------------------------------------------------------------------------------
	// UI Utility methods
	// --------------------------------------------------------------------------------
	private View fitTopLayout(View top){
		// Top frame gets 15-unit side margins, and the corner images are 22 by 22 units, all
		// scaled by mFactorSW.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.bg_popuplist_top), (int)(15 * mFactorSW), 0, (int)(15 * mFactorSW), 0);

		ImageView left = (ImageView) top.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, left, (int)(22 * mFactorSW), (int)(22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(left, R.drawable.bg_popuplist_lt);

		ImageView middle = (ImageView) top.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, middle, -100000, (int)(22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(middle, R.drawable.bg_popuplist_mt);

		ImageView right = (ImageView) top.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, right, (int)(22 * mFactorSW), (int)(22 * mFactorSW));
		mRmpManager.addBackgroundBitmap(right, R.drawable.bg_popuplist_rt);

		return top;
	}

	private View fitBodyLayout(View body){
		// Body side strips match the 22-unit width of the top corners so the popup frame edges
		// line up.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.bg_popuplist_middle), (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml), (int)(22 * mFactorSW), -100000);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr), (int)(22 * mFactorSW), -100000);

		return body;
	}

	private View fitFooterLayout(View footer){
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.bg_popuplist_buttom), (int)(15 * mFactorSW), -100000, (int)(15 * mFactorSW), (int)(15 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_lb), (int)(22 * mFactorSW), (int)(46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_mb), -100000, (int)(46 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, footer.findViewById(R.id.bg_popuplist_rb), (int)(22 * mFactorSW), (int)(46 * mFactorSW));
		// The banner slot in the footer is sized to 150 scaled units high; it is filled later by
		// showBanner.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, footer.findViewById(R.id.i_img_banner), -100000, (int)(150 * mFactorSW));

		return footer;
	}

	/**
	 * Returns null on a malformed URL or a read failure. It opens a network stream, so it must run
	 * off the UI thread, which showBanner does.
	 */
	private Drawable getBannerImg(String urlStr, String imgName) {
		URL url = null;
		Drawable d = null;
		InputStream is = null;

		try {
			url = new URL(urlStr);
			is = (InputStream) url.getContent();
			d = Drawable.createFromStream(is, imgName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return d;
	}

	private void showBanner(final String imgName){
		final ImageView banner = (ImageView) findViewById(R.id.i_img_banner);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable d = getBannerImg(PocketColonyDirector.getInstance().getServerResourcePath() + "/PocketColony/banner/" + imgName + "@2x.png", imgName);
				NoticeListHandler.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The drawable may be null if the download failed; registering the
						// listener routes banner taps to handleButtons.
						banner.setImageDrawable(d);
						registerButtonListener(banner);
						banner.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}

	private void hideBanner(){
		// Reverses showBanner by hiding the view and dropping its image.
		ImageView banner = (ImageView) findViewById(R.id.i_img_banner);
		banner.setVisibility(View.GONE);
		banner.setImageDrawable(null);
	}
}
