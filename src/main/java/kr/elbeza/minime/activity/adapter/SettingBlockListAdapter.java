/*
 * Drives a friends-style list for managing blocked users, in one of two modes fixed when the
 * adapter is built. In block-list mode each row offers a remove-block button that opens a
 * confirmation dialog; in search mode each row offers an add-block button that blocks the user at
 * once. The base adapter's getView builds the row, and this class adjusts it for the mode. Paging
 * goes through the handler, cast to SettingBlockListHandler, with friendsList.rowno as the cursor.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.SettingBlockListHandler;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;
import kr.elbeza.minime.view.RecyclableButton;

public class SettingBlockListAdapter extends BaseFriendsListAdapter
{
	private boolean isSearchMode;
	private SettingBlockListHandler handler;
	private boolean canPaging;
	
	public SettingBlockListAdapter(Activity activity, FriendM friendsList, ImageCacheManager loader,
			String key, AbstractBaseListUIHandler listHandler, boolean isSearchMode)
	{
		super(activity, friendsList, loader, listHandler);
		
		this.handler = (SettingBlockListHandler)listHandler;
		this.isSearchMode = isSearchMode;
		canPaging = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		convertView = super.getView(position, convertView, parent);
		
		final FriendM.FriendItem friend = (FriendM.FriendItem)getItem(position);
		
		// Loader rows carry no user, so they are returned before any user button is touched.
		if(friend.ui_loader)
		{
			return convertView;
		}
		
		Button btnMinusFriend = (Button)convertView.findViewById(R.id.i_btn_minus_friend);
		btnMinusFriend.setVisibility(View.GONE);
		
		Button btnGoFriend = (Button)convertView.findViewById(R.id.i_btn_go_friend);
		RecyclableButton rbtnPlusFriend = (RecyclableButton)convertView.findViewById(R.id.i_btn_plus_friend);
		
		PortraitView imgPotrait = (PortraitView)convertView.findViewById(R.id.i_img_profile);
		imgPotrait.setOnClickListener(null);
		
		// Sizes are scaled by the handler's width factor; with mFactorSW 1.5 the remove button
		// becomes 81 by 81 and the add button 108 by 114.
		if(!isSearchMode)
		{
			btnGoFriend.setVisibility(View.GONE);
			
			rbtnPlusFriend.setBackground(0,
										R.drawable.btn_block_sub_remove_on,
										R.drawable.btn_block_sub_remove_off, 0);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, rbtnPlusFriend,
								(int)(54 * listHandler.mFactorSW),
							   (int)(54 * listHandler.mFactorSW));
		}
		else
		{
			rbtnPlusFriend.setBackground(0,
					R.drawable.btn_block_sub_add_on,
					R.drawable.btn_block_sub_add_off, 0);		
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, rbtnPlusFriend,
								(int)(72 * listHandler.mFactorSW),
							   (int)(76 * listHandler.mFactorSW));
		}

		/*
		 * 이동 버튼에 이벤트 처리를 하다
		 */
		btnGoFriend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{			
				SoundEffectManager.getInstance().playSoundEffects(0);
				handler.loadToMoveToPlanet(friend.mid, friend.nickname);
			}
		});

		/*
		 * 차단 추가/해제 버튼 이벤트
		 */
		rbtnPlusFriend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// In search mode the row is dropped from the backing list before the block
				// request, so the refreshed list no longer shows that user.
				if(isSearchMode)
				{
					friendsList.friendList.remove(position);
					handler.setUserBlock(friend.mid);
					notifyDataSetChanged();
				}
				else
				{
					SoundEffectManager.getInstance().playSoundEffects(0);
					
					// The dialog carries the user's mid and the POP_REQ_REMOVE_BLOCK_SET request
					// code, so the unblock itself happens where that dialog result is handled. The
					// dialog is skipped if the activity is finishing.
					Bundle bndArgs = NotificationDialog.makeBundle(activity.getString(R.string.l_remove_block),
										activity.getString(R.string.f_want_to_remove_block, friend.nickname), 
										2,
										AbstractCommonDialog.POP_REQ_REMOVE_BLOCK_SET,
										Integer.valueOf(friend.mid));
					if(!activity.isFinishing())
						activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bndArgs);
				}

			}
		});

		return convertView;
	}

	@Override
	protected void loadNextPage()
	{
		// canPaging is set true in the constructor; while it is false, no further page is
		// requested.
		if(!canPaging)
		{
			return;
		}
		
		// The same rowno cursor feeds either fetch, and the mode picks the search or the
		// block-list request.
		if(isSearchMode)
			handler.fechtSearchUserList(friendsList.rowno, listPageLoader, false);
		else
			handler.fetchBlockUserList(friendsList.rowno, listPageLoader, false);
	}
	
	@Override
	protected ArrayList<FriendM.FriendItem> getFriendsListData(FriendM arrs)
	{
		return arrs.friendList;
	}
}
