/*
 * Builds the rows of the friend list on top of BaseFriendsListAdapter and wires each row's
 * buttons. getView starts from the row the base class built. It shows the Facebook portrait when
 * the friend has an fbid, and hooks a removal confirmation onto the minus button. One of two list
 * handlers drives the adapter, chosen in the constructor by runtime type, and loadNextPage asks
 * the stored one for the page starting at friendsList.rowno. fitPopUpLayout sizes the Facebook
 * popup opened by a nickname tap.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.activity.list.FriendsListRemodelHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * 친구 목록 어댑터
 */
public class FriendsListAdapter extends BaseFriendsListAdapter {

	/**
	 * Search text handed unchanged to FriendsListHandler.fetchFriendList on every page load; the
	 * remodel handler path doesn't use it.
	 */
	private String searchWord;

	/**
	 * A constructor sets at most one of these two, picked by the handler's runtime type;
	 * loadNextPage tests handler for null to decide which one to call.
	 */
	private FriendsListHandler handler = null;
	private FriendsListRemodelHandler handlerRemodel = null;

	/**
	 * 친구 목록 어댑터 생성자
	 * 
	 * @param activity
	 * @param mFriendItemList
	 *            친구 데이터 리스트
	 * @param cacheManager
	 *            캐시메니져
	 * @param handlerS
	 *            핸들러
	 */
	public FriendsListAdapter(Activity activity, FriendM mFriendItemList,
			ImageCacheManager cacheManager, String searchWord,
			AbstractBaseListUIHandler handlerS ) {
		super(activity, mFriendItemList, cacheManager, handlerS );
		this.searchWord = searchWord;
		// Any handler that is not a FriendsListHandler is cast to FriendsListRemodelHandler, so a
		// handler of a third type throws ClassCastException here.
		if(handlerS instanceof FriendsListHandler ) {
			this.handler = (FriendsListHandler) handlerS;
		}
		else
			handlerRemodel = (FriendsListRemodelHandler) handlerS;
	}

	/**
	 * 친구목록 전용 어댑터 생성자
	 * 
	 * @param activity
	 *            activity
	 * @param mFriendList
	 *            친구 목록 데이터
	 * @param cacheManager
	 *            캐시메니져
	 * @param handler
	 *            핸들러
	 */
	public FriendsListAdapter(Activity activity, FriendM mFriendList,
			ImageCacheManager cacheManager, String searchWord,
			AbstractBaseListUIHandler handler, boolean addAcc,
			SeparatedListAdapter adapter) {
		// Same handler split as the first constructor; addAcc and adapter are only forwarded to
		// the base class.
		super(activity, mFriendList, cacheManager, handler, addAcc, adapter);
		this.searchWord = searchWord;
		if(handler instanceof FriendsListHandler ) {
			this.handler = (FriendsListHandler) handler;
		}
		else
			handlerRemodel = (FriendsListRemodelHandler) handler;
	}

	/**
	 * 친구 목록 항목 구성 메소드
	 * 
	 * @param position_fr
	 *            index
	 * @param convertView
	 *            뷰
	 * @param parent
	 *            부모 뷰그룹
	 */
	@Override
	public View getView(final int position_fr, View convertView, ViewGroup parent) {
		int position = position_fr;
		// A position of -1 is mapped to row 0 only when the list holds exactly one friend; with 3
		// friends, -1 reaches the base class unchanged.
		if(position_fr == -1 && friendsList.friendList.size()==1 ) {
			position = 0;
		}
			View vw =  super.getView(position, convertView, parent);
		final FriendItem friend = (FriendItem) getItem(position);
			// Loader rows (ui_loader) come back exactly as the base class built them, with none of
			// the friend wiring below.
			if(friend.ui_loader)
				return vw;
			// The plus button is hidden on every friend row of this list.
			vw.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
		final PortraitView img = (PortraitView) vw.findViewById(R.id.i_img_profile);
		// FB 프로필 전용이미지
		final PortraitView img_fb = (PortraitView) vw.findViewById(R.id.i_img_profile_fb);
		// FB프로필 클릭시 프로필창 팝업
		img_fb.setOnClickListener(new OnClickListener(){
			// Tapping the Facebook portrait opens the profile dialog for friend.mid; the cast
			// means the hosting activity must be an AbsoluteActivity.
			@Override
			public void onClick(View v) {
				PocketColonyDirector.getInstance().setCurrentTab(37712);
				((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
			}
		});
		// FB 이미지 가져오는 로직
		if (friend.fbid != null && !friend.fbid.equals("")) {
			// Only a non-null, non-empty fbid switches the row to the Facebook portrait; the
			// picture is fetched by URL through the adapter's cache into the portrait's inner
			// ImageView.
			cacheManager.getFromUrl(activity,
					ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"),
					img_fb.getPortraitImageView());
			img_fb.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
			img_fb.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			vw.findViewById(R.id.i_txt_nickname)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LayoutInflater layoutInflater = LayoutInflater
									.from(activity.getBaseContext());
							View popupView = layoutInflater.inflate(
									R.layout.pop_fb_friend, null);

							// A fresh popup is built for each tap, sized to its content.
							final PopupWindow popupWindow = new PopupWindow(
									popupView, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							// A background drawable together with setOutsideTouchable lets a touch
							// outside the popup dismiss it, besides the close button.
							popupWindow.setBackgroundDrawable(new BitmapDrawable());
							popupWindow.setOutsideTouchable(true);
							fitPopUpLayout(popupView);
							// 팝업 이미지 생성
							PortraitView profile = (PortraitView) popupView
									.findViewById(R.id.i_img_profile);
							// The popup image is loaded through the ImageCacheManager singleton,
							// not the adapter's cacheManager field.
							ImageCacheManager fbCache = ImageCacheManager
									.getInstance();
							fbCache.getFromUrl(
									activity,
									ProfileImgUtil.getProfilePicFBUrl(friend.fbid,
											"normal"), profile
											.getPortraitImageView());
							profile.getPortraitImageView().setScaleType(
									ScaleType.CENTER_CROP);
							// 팝업 텍스트 생성
							TextView txt = (TextView) popupView
									.findViewById(R.id.i_txt_nickname);
							txt.setText(FbUtil.getUINickname(friend));
							Button btn = (Button) popupView
									.findViewById(R.id.i_btn_close);
							btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									popupWindow.dismiss();
								}
							});
							// The list's parent view supplies the window on which the popup is
							// centred.
							popupWindow.showAtLocation(parent,
									Gravity.CENTER, 0, 0);

						}
					});
		} else {
			// Rows are recycled, so the plain portrait must be made visible again after the row
			// last showed a Facebook friend.
			img_fb.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
		}

		vw.findViewById(R.id.i_btn_minus_friend)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(0);
						// The confirmation carries REQ_FRIEND_REMOVE and friend.mid, so whoever
						// handles the dialog's result knows which friend to remove.
						final Bundle bundle = NotificationDialog
								.makeBundle(
										activity.getString(R.string.l_remove_friend),
										activity.getString(R.string.m_want_to_remove_friend2),
										2,
										FriendsListHandler.REQ_FRIEND_REMOVE,
										friend.mid);
						// No dialog is opened once the activity is finishing.
						if(!activity.isFinishing())
							activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
					}
				});
		return vw;
	}

	/**
	 * Scales the popup from a 640-pixel-wide design to the screen: each design size is multiplied
	 * by screenWidth / 640 and truncated to int. On a 1080-pixel screen the factor is 1.6875, so
	 * the close button becomes 60×60, the background 1029×253 and the nickname text 50 px.
	 */
	public void fitPopUpLayout(View v) {
		float _WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0f;
		View btn = v.findViewById(R.id.i_btn_close);
		int buttonWidth = (int) (36.0f * _WIDTH);
		LayoutUtil.setSize(LayoutType.LINEAR, btn,
				buttonWidth, buttonWidth);

		LayoutUtil.setSize(LayoutType.LINEAR,
				v.findViewById(R.id.popup_bg), (int) (610.0f * _WIDTH),
				(int) (150.0f * _WIDTH));
		PortraitView pv = (PortraitView) v.findViewById(R.id.i_img_profile);
		// The cast requires the portrait's parent in pop_fb_friend to be a LinearLayout; at factor
		// 1.6875 the margins become 54 left and 33 top.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pv
				.getLayoutParams();
		param.leftMargin = (int) (32.0f * _WIDTH);
		param.topMargin = (int) (20.0f * _WIDTH);
		pv.setLayoutParams(param);

		TextView txt = (TextView) v.findViewById(R.id.i_txt_nickname);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30.0f * _WIDTH));
		// The nickname gets a RELATIVE-layout margin of 36 by 50 design pixels (60 by 84 at factor
		// 1.6875) and a left padding of 10 (16).
		LayoutUtil.setMargin(LayoutType.RELATIVE,
				v.findViewById(R.id.i_txt_nickname), (int) (36.0f * _WIDTH),
				(int) (50.0f * _WIDTH), 0, 0);
		txt.setPadding((int) (10.0f * _WIDTH), 0, 0, 0);

	}

	/**
	 * Each page starts at friendsList.rowno; the FriendsListHandler also receives searchWord,
	 * while the remodel handler fetches without it.
	 */
	protected void loadNextPage() {
		if(handler != null)
			handler.fetchFriendList(searchWord, friendsList.rowno, listPageLoader, false);
		else
			handlerRemodel.fetchFriendList(friendsList.rowno, listPageLoader, false);
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM list) {
		// Rows come straight from the FriendM's friendList.
		return list.friendList;
	}

}
