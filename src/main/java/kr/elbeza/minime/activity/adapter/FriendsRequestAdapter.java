/*
 * Builds rows of pending friend requests on top of FriendsRequestBaseFriendsListAdapter. The type
 * string set at construction decides each row's actions. For "follow" the plus button is hidden
 * and minus cancels a sent request; for any other value plus accepts and minus rejects a received
 * one. Cancel and reject go through a NotificationDialog whose request code tells the result
 * handler which action to take, and which handler type was passed in decides how paging and
 * acceptance behave.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.activity.list.FriendsListRemodelHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * 친구 요청 어댑터
 */
public class FriendsRequestAdapter extends FriendsRequestBaseFriendsListAdapter {
	
	private FriendsListHandler handler = null;
	private FriendsListRemodelHandler remodelHandler = null;
	private Context context;
	/**
	 * Compared with "follow" on every row, so it must not be null; it is also passed to
	 * fetchFriendRequestList.
	 */
	private String type;
	
	/**
	 * 친구 요청 어댑터 생성자
	 * @param context	context
	 * @param friendList	친구 데이터
	 * @param cacheManager	캐시매니져
	 * @param type	친구 분류
	 * @param listHandler	핸들러
	 */
	
	public FriendsRequestAdapter(Activity context, FriendM friendList,
			ImageCacheManager cacheManager, String type, AbstractBaseListUIHandler listHandler) {
		super( context, friendList, cacheManager, listHandler);
		this.context = context;
		this.type = type;
		// At most one handler field is set, picked by runtime type; a handler of any third type
		// fails the cast.
		if(listHandler instanceof FriendsListHandler ) {
			this.handler = (FriendsListHandler) listHandler;
		}
		else
			remodelHandler = (FriendsListRemodelHandler) listHandler;
	}
	
	@Override
	public View getView(final int position_fr, View convertView, ViewGroup parent) {
		int position = position_fr;
		
		// -1 maps to row 0 only when the list holds exactly one request.
		if(position_fr == -1 && friendsList.friendList.size()==1 ) {
			position = 0;
		}
				
		View view = super.getView(position, convertView, parent);
		final FriendItem friend = (FriendItem) getItem(position);
		// Loader rows are returned as the base class built them.
		if(friend.ui_loader)
			return view;
		
		if (friend != null) {
			final PortraitView img_mc = (PortraitView) view.findViewById(R.id.i_img_profile);
			img_mc.setFriend(false);
			// FB 프로필 전용이미지
			final PortraitView img_fb = (PortraitView) view.findViewById(R.id.i_img_profile_fb);
			
			// Tapping the Facebook portrait opens the requester's profile dialog; the activity
			// must be an AbsoluteActivity.
			img_fb.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					PocketColonyDirector.getInstance().setCurrentTab(37712);
					((AbsoluteActivity) activity).fetchAndOpenProfileDialog(friend.mid, false);
				}
			});
			// FB 이미지 가져오는 로직
			if (friend.fbid != null && !friend.fbid.equals("")) {
				// A non-empty fbid swaps in the Facebook portrait; the else branch restores the
				// plain portrait on recycled rows.
				cacheManager.getFromUrl(context,
						ProfileImgUtil.getProfilePicFBUrl(friend.fbid, "normal"),
						img_fb.getPortraitImageView());
				img_fb.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
				img_fb.setVisibility(View.VISIBLE);
				img_mc.setVisibility(View.GONE);
			} else {
				img_fb.setVisibility(View.GONE);
				img_mc.setVisibility(View.VISIBLE);
			}
			
			view.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);
			TextView txt_under = (TextView) view.findViewById(R.id.i_txt_comment_under);
			// The request message takes the comment's place below the row, shown only when
			// non-empty and hidden otherwise so recycled rows lose stale text.
			if(friend.reqmessage!=null && !friend.reqmessage.equals("")){
				txt_under.setVisibility(View.VISIBLE);
				txt_under.setText(friend.reqmessage);
			}
			else {
				txt_under.setVisibility(View.GONE);
			}
			
			if(type.equals("follow"))
				view.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			else {
				// Acceptance goes only through the remodel handler; with a FriendsListHandler the
				// click does nothing.
				view.findViewById(R.id.i_btn_plus_friend).setOnClickListener(
						new OnClickListener() {
		
									@Override
									public void onClick(View v) {
										// 친구 수락 요청
										if(remodelHandler != null)
											remodelHandler.reqAcceptRequest(friend.mid);
									}
								});
			}
		
			view.findViewById(R.id.i_btn_minus_friend).setOnClickListener(
							new OnClickListener() {
		
								public void onClick(View view) {
									SoundEffectManager.getInstance().playSoundEffects(0);
									Bundle bundle;
									// The request code (REQ_SENT_CANCEL or REQ_RECEIVE_REJECT)
									// plus friend.mid tell the dialog's result handler whether to
									// cancel or reject, and for whom.
									if (type.equals("follow"))
										bundle = NotificationDialog
												.makeBundle(activity
														.getString(R.string.l_cancel_sent_request),
														activity.getString(R.string.m_want_to_cancel_sent_request),
														2,
														FriendsListHandler.REQ_SENT_CANCEL,
														friend.mid);
									else
										bundle = NotificationDialog
												.makeBundle(
														activity.getString(R.string.l_reject_received_request),
														activity.getString(R.string.m_want_to_reject_received_request),
														2,
														FriendsListHandler.REQ_RECEIVE_REJECT,
														friend.mid);
									// No dialog is shown for a finishing activity.
									if(!activity.isFinishing())
										activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
		}
		return view;
	}
	
	@Override
	protected void loadNextPage() {
		// Only a FriendsListHandler loads further pages, passing type and friendsList.rowno; with
		// the remodel handler no further page is fetched here.
		if(handler != null)
			handler.fetchFriendRequestList(type, friendsList.rowno, listPageLoader, false);
	}
	
	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM friendsListObj) {
		return friendsListObj.friendList;
	}

}
