/*
 * An adapter for user search results that builds on a base search-list adapter. It adds a portrait
 * that is either a Facebook picture or the in-game one, buttons that depend on friendstatus, and
 * icons scaled to the screen width. The constructor keeps the passed handler under one of three
 * typed fields, chosen by instanceof. loadNextPage then sends the search word, the current rowno
 * and listPageLoader to whichever handler was kept. A follow status shows a cancel-request dialog,
 * a friend status shows a remove-friend dialog, and any other status offers a button that opens
 * InputFollowMessageActivity.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import kr.elbeza.minime.activity.list.FriendsListwithMultipleAdaptersHandler;
import kr.elbeza.minime.activity.sub.InputFollowMessageActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

public class FriendsSearchAdapter extends BaseFriendsSearchListAdapter {
	private LinearLayout ll;
	private Button btn;
	private TextView tv;
	private ImageView iv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	/**
	 * At most one of these three is set, by the constructor; if the handler matches none of them,
	 * all stay null and loadNextPage does nothing.
	 */
	private FriendsListHandler handler = null;
	private FriendsListRemodelHandler remodelHandler = null;
	private FriendsListwithMultipleAdaptersHandler multipleHandler = null;
	private Context context;
	private String searchWord;
	/**
	 * Recomputed on every fitLayout call, as screen width / 640.
	 */
	private double SCR_WIDTH = 0.00;
	
	public FriendsSearchAdapter(Activity activity, FriendM friendsList, ImageCacheManager cacheManager, String searchWord, AbstractBaseListUIHandler handler) {
		super(activity, friendsList, cacheManager, handler);
		this.context = activity; 
		this.searchWord = searchWord;
		// The types are checked in this order, and the first match wins.
		if (handler instanceof FriendsListHandler) {
			this.handler = (FriendsListHandler) this.listHandler;
		}
		else if (handler instanceof FriendsListRemodelHandler) {
			this.remodelHandler = (FriendsListRemodelHandler) this.listHandler;
		}else if (handler instanceof FriendsListwithMultipleAdaptersHandler) {
			this.multipleHandler = (FriendsListwithMultipleAdaptersHandler) this.listHandler;
		}
		
	}

	@Override
	protected void loadNextPage() {
		if (handler != null) {
			handler.searchUserList(searchWord, friendsList.rowno, listPageLoader, false);
		}
		else 
		if (remodelHandler != null){
			remodelHandler.searchUserList(searchWord, friendsList.rowno, listPageLoader, false);
		}else if (multipleHandler != null) {
			// This path shows a loading indicator and clears isLoadingNextPage before the request
			// starts, so, unlike the other two paths, a placeholder bound again can start another
			// request before this one returns.
			listHandler.showLoading(true, activity.getString(R.string.m_loading_general_data));
			synchronized (this) {
				isLoadingNextPage = false;
			}
			multipleHandler.searchNewUserList(searchWord, friendsList.rowno, listPageLoader, false);
		}			
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass builds or recycles the row; a null item, which comes from an empty list,
		// is returned as is.
		convertView = super.getView(position, convertView, parent);
		final FriendItem friendItem = (FriendItem)getItem(position);
		if (friendItem == null) {
			return convertView;
		}
		PortraitView profileView = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		final PortraitView fbProfileView = (PortraitView)convertView.findViewById(R.id.i_img_profile_fb);
		fbProfileView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the director's current tab before the profile dialog opens.
				PocketColonyDirector.getInstance().setCurrentTab(37712);
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friendItem.mid, false);
			}
		});
		// A non-empty fbid shows the cropped Facebook picture and hides the game portrait;
		// otherwise the reverse. Both branches reset visibility and the friend flag, since rows
		// are recycled.
		if (friendItem.fbid != null && !friendItem.fbid.equals("")) {
			cacheManager.getFromUrl(context, ProfileImgUtil.getProfilePicFBUrl(friendItem.fbid, "normal"), fbProfileView.getPortraitImageView());
			fbProfileView.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			fbProfileView.setVisibility(View.VISIBLE);
			profileView.setVisibility(View.GONE);
			fbProfileView.setFriend("friend".equals(friendItem.friendstatus));
		}else{
			fbProfileView.setVisibility(View.GONE);
			profileView.setVisibility(View.VISIBLE);
			profileView.setFriend("friend".equals(friendItem.friendstatus));
		}
		// Runs on every bind, not only on inflation, so recycled rows are sized again.
		fitLayout(convertView);
		if (friendItem.cantodaytouch) {
			
			convertView.findViewById(R.id.ico_touching).setVisibility(View.GONE);
		}else {
			convertView.findViewById(R.id.ico_touching).setVisibility(View.GONE);
		}
		if (friendItem.cantodaywater) {
			
			convertView.findViewById(R.id.ico_watering).setVisibility(View.GONE);
		}else {
			convertView.findViewById(R.id.ico_watering).setVisibility(View.GONE);
		}
		// friendstatus must not be null here, or equals throws a NullPointerException. "follow"
		// and "friend" each show the minus button, each with its own dialog; anything else shows
		// the plus button.
		if (friendItem.friendstatus.equals("follow")) {
			convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					// The bundle carries the request code REQ_SENT_CANCEL and the member's mid;
					// the dialog is shown only if the activity is not finishing.
					Bundle removeFriendFromListNotiArgument = NotificationDialog.makeBundle(
							activity.getString(R.string.l_cancel_sent_request), 
							activity.getString(R.string.m_want_to_cancel_sent_request),
							2, FriendsListHandler.REQ_SENT_CANCEL, friendItem.mid);
					if (!activity.isFinishing()) {
						activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, removeFriendFromListNotiArgument);
					}
				}
			});
		}else if (friendItem.friendstatus.equals("friend")) {
			convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					// Same as the follow case, but with REQ_FRIEND_REMOVE_SEARCH and the
					// remove-friend texts.
					Bundle removeFriendFromListNotiArgument = NotificationDialog.makeBundle(
							activity.getString(R.string.l_remove_friend), 
							activity.getString(R.string.m_want_to_remove_friend),
							2, FriendsListHandler.REQ_FRIEND_REMOVE_SEARCH, friendItem.mid);
					if (!activity.isFinishing()) {
						activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, removeFriendFromListNotiArgument);
					}
				}
			});
		}else {
			convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
		
			convertView.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					Intent in = new Intent(activity, InputFollowMessageActivity.class);
					// putExtra with an object requires FriendItem to be Serializable or
					// Parcelable.
					in.putExtra("ba_user_info", friendItem);
					activity.startActivityForResult(in, 5);
				}
			});
		}
		// This check runs after the status branches, so for mid 1000 it hides the minus button
		// whatever they set.
		if(friendItem.mid == 1000){
			convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
			}
		return convertView;
	}

	@Override
	protected ArrayList<FriendItem> getFriendsListData(FriendM friendsListObj) {
		return friendsListObj.friendList;
	}
	/**
	 * Uses FrameLayout params, unlike the base row layout; for example, a 720 px screen gives
	 * 1.125, so the portraits become (int) 96.75 = 96 px square.
	 */
	private void fitLayout(View view){
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(activity).screenWidth/640;
		PortraitView profileImg = (PortraitView)view.findViewById(R.id.i_img_profile);
		fllp = (FrameLayout.LayoutParams) profileImg.getLayoutParams();
		fllp.width = (int)(86 * SCR_WIDTH);
		fllp.height = (int)(86 * SCR_WIDTH);
		fllp.leftMargin = (int)(11 * SCR_WIDTH);
		fllp.bottomMargin = (int)(5 * SCR_WIDTH);
		profileImg.setLayoutParams(fllp);
		
		PortraitView fbProfileImg = (PortraitView)view.findViewById(R.id.i_img_profile_fb);
		fllp = (FrameLayout.LayoutParams) fbProfileImg.getLayoutParams();
		fllp.width = (int)(86 * SCR_WIDTH);
		fllp.height = (int)(86 * SCR_WIDTH);
		fllp.leftMargin = (int)(11 * SCR_WIDTH);
		fllp.bottomMargin = (int)(5 * SCR_WIDTH);
		fbProfileImg.setLayoutParams(fllp);
		
		iv = (ImageView) view.findViewById(R.id.ico_watering);
		
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(39 * SCR_WIDTH);
		fllp.height = (int)(39 * SCR_WIDTH);
		fllp.bottomMargin = (int)(5 * SCR_WIDTH);
		iv.setLayoutParams(fllp);
		iv = (ImageView) view.findViewById(R.id.ico_touching);
		
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int)(39 * SCR_WIDTH);
		fllp.height = (int)(39 * SCR_WIDTH);
		fllp.bottomMargin = (int)(41 * SCR_WIDTH);
		iv.setLayoutParams(fllp);
	}
}
