/*
 * Builds rows of recommended friends on top of BaseFriendsListSpecialAdapter. getView first checks
 * for a marker item and, when found, returns an empty-list notice instead of a row. Otherwise it
 * wires a Facebook popup on the nickname and a plus button that opens InputFollowMessageActivity
 * for that friend. loadNextPage asks the FriendsListHandler for the next recommended page from
 * friendsList.rowno, and fitPopUpLayout scales the popup to the screen.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.activity.sub.InputFollowMessageActivity;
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
 * 친구 추천 어댑터
 */
public class FriendsRecommendAdapter extends BaseFriendsListSpecialAdapter {

	private Context context;
	/**
	 * Cast from the constructor argument, so the handler passed in must be a FriendsListHandler.
	 */
	private FriendsListHandler handler;

	public FriendsRecommendAdapter(Activity activity, FriendM mFriendItemList,
			ImageCacheManager cacheManager, AbstractBaseListUIHandler handler) {
		super(activity, mFriendItemList, cacheManager, handler);
		this.handler = (FriendsListHandler) handler;
		this.context = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When the first item's nickname is the literal "null_&" and position is -1 or 0, a newly
		// inflated notice view is returned; the null check on nickname keeps equals from running
		// on null.
		if (((FriendItem) getItem(0)).nickname != null && (position == -1 && ((FriendItem) getItem(0)).nickname.equals("null_&")||  position== 0 &&((FriendItem) getItem(0)).nickname.equals("null_&") )) {
			// Margins and text size scale from a 640-pixel design width; on a 1080-pixel screen
			// the 20 margins become 33 and the 23 px text becomes 38 px.
			double _WIDTH = PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;
			View vw_empty = inflater.inflate(R.layout.itm_empty_view,
					parent, false);
			final TextView tv_empty_notice = (TextView) vw_empty
					.findViewById(R.id.i_empty_notice);
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) tv_empty_notice
					.getLayoutParams();
			param.setMargins(0, (int) (20.0d * _WIDTH), 0, (int) (20.0d * _WIDTH));
			tv_empty_notice.setLayoutParams(param);
			tv_empty_notice.setText(activity.getResources().getString(
					R.string.m_empty_friend_add_list_view));
			tv_empty_notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (23.0d * _WIDTH));
			
			return vw_empty;
		}
		
		int position_fr = position;		
		// -1 is remapped to 0 only when exactly one friend is listed.
		if(position_fr == -1 && friendsList.friendList.size()==1 ) {
			position_fr = 0;
		}

		View view = super.getView(position_fr, convertView, parent);
		final FriendItem friend = (FriendItem) getItem(position_fr);
		final PortraitView img = (PortraitView) view.findViewById(R.id.i_img_profile);
		// FB 친구 닉네임 클릭시 팝업창 띄우는 클릭 리스너
		if (!(friend.fbid == null || friend.fbid.equals(""))) {
			// Only friends with a non-empty fbid get the nickname popup; the else branch clears
			// the listener so a recycled row doesn't keep one from an earlier Facebook friend.
			view.findViewById(R.id.i_txt_nickname).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							LayoutInflater layoutInflater = LayoutInflater
									.from(activity.getBaseContext());
							View popupView = layoutInflater.inflate(
									R.layout.pop_fb_friend, null);

							final PopupWindow popupWindow = new PopupWindow(
									popupView, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							// The background drawable together with setOutsideTouchable lets an
							// outside touch dismiss the popup.
							popupWindow
									.setBackgroundDrawable(new BitmapDrawable());
							popupWindow.setOutsideTouchable(true);
							fitPopUpLayout(popupView);
							PortraitView profile = (PortraitView) popupView
									.findViewById(R.id.i_img_profile);
							ImageCacheManager fbCache = ImageCacheManager
									.getInstance();
							// The popup image is loaded through the ImageCacheManager singleton,
							// not the adapter's cacheManager.
							fbCache.getFromUrl(context,
									ProfileImgUtil.getProfilePicFBUrl(friend.fbid,
											"normal"), profile
											.getPortraitImageView());
							profile.getPortraitImageView().setScaleType(
									ScaleType.CENTER_CROP);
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

							popupWindow.showAtLocation(parent, Gravity.CENTER,
									0, 0);

						}
					});
		} else {
			view.findViewById(R.id.i_txt_nickname).setOnClickListener(null);
		}

		// Recommended users can only be added, so the minus button is hidden.
		view.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
		view.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						SoundEffectManager.getInstance().playSoundEffects(0);
						// 친구 추가 팝업으로 이동
						Intent intent = new Intent(activity, InputFollowMessageActivity.class);
						// The friend travels under "ba_user_info", and the result returns to the
						// activity's onActivityResult with request code 5.
						intent.putExtra("ba_user_info", friend);
						activity.startActivityForResult(intent, 5);
					}
				});

		return view;
	}
	
	/**
	 * Each design size is multiplied by screenWidth / 640 and truncated to int; a 1080-pixel
	 * screen gives factor 1.6875, a 60×60 close button and a 1029×253 background.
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
		// The cast requires the portrait's parent in pop_fb_friend to be a LinearLayout; the 32
		// and 20 margins become 54 and 33 at factor 1.6875.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) pv
				.getLayoutParams();
		param.leftMargin = (int) (32.0f * _WIDTH);
		param.topMargin = (int) (20.0f * _WIDTH);
		pv.setLayoutParams(param);

		TextView txt = (TextView) v.findViewById(R.id.i_txt_nickname);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30.0f * _WIDTH));
		// Nickname text of 30 px, margins of 36 and 50 and left padding of 10 scale to 50, 60, 84
		// and 16 at factor 1.6875.
		LayoutUtil.setMargin(LayoutType.RELATIVE,
				v.findViewById(R.id.i_txt_nickname), (int) (36.0f * _WIDTH),
				(int) (50.0f * _WIDTH), 0, 0);
		txt.setPadding((int) (10.0f * _WIDTH), 0, 0, 0);

	}

	@Override
	protected void loadNextPage() {
		// Each page starts at friendsList.rowno, with listPageLoader handed to the handler.
		handler.fetchRecommendedList(friendsList.rowno, listPageLoader, false);
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM friends) {
		return friends.friendList;
	}

}
