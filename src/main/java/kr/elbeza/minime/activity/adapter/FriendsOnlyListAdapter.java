/*
 * Builds friend rows for picking a gift recipient, on top of BaseFriendsListAdapter. getView hides
 * the comment, plus and minus controls. It makes both portraits hand the tapped friend back to the
 * calling activity through goSendingGift, which finishes that activity. selectionMode decides
 * whether the go button shows, and loadNextPage pages through either a helper list or a search,
 * depending on searchWord.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsOnlyListHandler;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * 친구 목록 어댑터
 */
public class FriendsOnlyListAdapter extends BaseFriendsListAdapter {
	
	/**
	 * When true, rows hide the go button and the harvest icon.
	 */
	private boolean selectionMode;
	private Context context;

	private FriendsOnlyListHandler handler;
	private String searchWord;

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
	public FriendsOnlyListAdapter(Activity activity, FriendM mFriendList,
			boolean selectionMode, String searchWord,
			ImageCacheManager cacheManager, AbstractBaseListUIHandler handler ) {
		// The base class receives a null handler; paging goes through the handler field instead,
		// which must be a FriendsOnlyListHandler for the cast to succeed.
		super( activity, mFriendList, cacheManager, null);
		this.selectionMode = selectionMode;
		this.searchWord = searchWord;
		this.handler = (FriendsOnlyListHandler) handler;
		this.context = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vw = super.getView(position, convertView, parent);
		final FriendItem friend = (FriendItem) getItem(position);
		if(friend.ui_loader)
			return vw;
					
		if(selectionMode) {
			vw.findViewById(R.id.i_btn_go_friend).setVisibility(View.GONE);
			vw.findViewById(R.id.ico_harvest).setVisibility(View.GONE);
		}
		else {
			vw.findViewById(R.id.i_btn_go_friend).setVisibility(View.VISIBLE);
			// Outside selection mode the go button only plays a sound.
			vw.findViewById(R.id.i_btn_go_friend).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
				}
			});
		}
		
		final PortraitView img = (PortraitView) vw.findViewById(R.id.i_img_profile);
		final PortraitView img_fb = (PortraitView) vw.findViewById(R.id.i_img_profile_fb);
		
		((TextView)vw.findViewById(R.id.i_txt_nickname)).setText(FbUtil.getUINickname(friend));
		
		vw.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);
		vw.findViewById(R.id.i_btn_plus_friend).setVisibility(
				View.GONE);
		vw.findViewById(R.id.i_btn_minus_friend).setVisibility(
				View.GONE);

		// Both portraits lead to the same pick, so whichever one is visible works.
		img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goSendingGift(friend);
			}
		});
		
		img_fb.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goSendingGift(friend);
			}
		});
		
		// A non-empty fbid shows the Facebook portrait; the else branch restores the plain one on
		// recycled rows, and setFriend gets friend.friend on whichever portrait is shown.
		if (friend.fbid != null && !friend.fbid.equals("")) {
			cacheManager.getFromUrl(context,
					ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"),
					img_fb.getPortraitImageView());
			img_fb.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
			img_fb.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			img_fb.setFriend(friend.friend);
		} else {
			img_fb.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			img.setFriend(friend.friend);
		}
		return vw;
	}
	
	/**
	 * Returns the friend as the "friend" extra with RESULT_OK, then closes the activity with a
	 * slide animation; the caller reads the pick in onActivityResult.
	 */
	public void goSendingGift(FriendItem friend) {
		Intent intent = new Intent();
		intent.putExtra("friend", friend);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	protected void loadNextPage() {
		// The literal "bundlekeytreehelper" as searchWord selects the helper list; any other value
		// is used as a search term. Both page from friendsList.rowno.
		if(searchWord.equals("bundlekeytreehelper"))
			handler.fetchHelperList(friendsList.rowno, listPageLoader, false);
		else
			handler.searchFriendsList(friendsList.rowno, searchWord, listPageLoader, false);
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM list) {
		return list.friendList;
	}
}
