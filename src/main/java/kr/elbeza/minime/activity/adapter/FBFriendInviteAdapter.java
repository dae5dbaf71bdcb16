/*
 * Adapter for an Android list of Facebook friends who can be invited, with one checkbox per row.
 * Position 0 uses a layout with a header showing invite reward text, and every other position uses
 * a plain row layout. When the list is empty, or its first entry's name is a marker value, a
 * single notice row is shown instead. The caller passes in checkList and checkName and shares them
 * with the adapter; they are filled by position, where an entry of "" means unchecked. All sizes
 * are design pixels for a 640-px-wide screen, scaled by the real screen width.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import kr.elbeza.minime.activity.list.FriendsListHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.facebook.FBInvitableFriendM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * Row views are inflated lazily, and fitViewLayout or fitHeadViewLayout scales them only once,
 * when they are first created.
 */
public class FBFriendInviteAdapter extends BaseAdapter {

	/**
	 * Both view types go to the framework through getViewTypeCount, so recycled header rows are
	 * never handed back for plain rows.
	 */
	private static final int TYPE_ITEM_WITH_HEAD = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_MAX_COUNT = 2;

	protected LayoutInflater inflater;
	protected Activity activity;
	protected FBInvitableFriendM friendsList;
	protected ImageCacheManager cacheManager;
	protected boolean isLoadingNextPage;
	protected FriendsListHandler listHandler;
	private FriendsListHandler handler;
	protected boolean sendRequestFB;
	
	/**
	 * Indexed by list position; an entry holds the checked friend's id (or name), or "" when that
	 * row is unchecked. The constructor replaces these with the caller's lists, so checks stay
	 * visible to the caller.
	 */
	protected ArrayList<String> checkList = new ArrayList<String>();
	protected ArrayList<String> checkName = new ArrayList<String>();
	
	private LinearLayout ll;
	private FrameLayout.LayoutParams fllp;
	private TextView tv;
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;
	private Button btn;
	private FrameLayout fl;

	/**
	 * Ratio of screen width to 640; for example, a 1080-px screen gives 1.6875, so the 109-px
	 * design row height becomes 183 px.
	 */
	private double SCR_WIDTH;
	
	/**
	 * These stay "" when no startup data or value is available, so the text formatting below never
	 * receives null.
	 */
	private String fbreginvite_dona= "";
	private String fblvinvite_dona= "";
	private String fbinvite_dona= "";
	
	public FBFriendInviteAdapter(Activity activity, 
			FBInvitableFriendM friendsList,
			ImageCacheManager cacheManager,
			FriendsListHandler listHandler,
			ArrayList<String> checkList,
			ArrayList<String> checkName,
			boolean sendRequestFB) {
		
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(this.activity).screenWidth / (double) 640;
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.friendsList = friendsList;
		this.cacheManager = cacheManager;
		this.isLoadingNextPage = false;
		this.listHandler = listHandler;
		this.sendRequestFB = sendRequestFB;
		this.checkList = checkList;
		this.checkName = checkName;
		
		PocketColonyDirector instance = PocketColonyDirector.getInstance();
		
		// Each reward value is copied only when both the startup data and that field are non-null.
		if(instance.getStartUpNoAuth() != null && instance.getStartUpNoAuth().fbdonasetting.fbreginvite_dona != null)
			this.fbreginvite_dona = instance.getStartUpNoAuth().fbdonasetting.fbreginvite_dona;
		if(instance.getStartUpNoAuth() != null && instance.getStartUpNoAuth().fbdonasetting.fblvinvite_dona != null)
			this.fblvinvite_dona = instance.getStartUpNoAuth().fbdonasetting.fblvinvite_dona;
		if(instance.getStartUpNoAuth() != null && instance.getStartUpNoAuth().fbdonasetting.fbinvite_dona != null)
			this.fbinvite_dona = instance.getStartUpNoAuth().fbdonasetting.fbinvite_dona;
		
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(this.activity).screenWidth / (double) 640;
	}

	@Override
	public int getCount() {
		// An empty or missing list still reports one row, so getView can produce the empty-notice
		// view.
		if (friendsList == null || friendsList.friendList.size() == 0)
		{
			return 1;
		}
		return friendsList.friendList.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns null for an empty list, which getView checks for at position 0 to choose the
		// notice view.
		if (friendsList == null || friendsList.friendList.size() == 0)
		{
			return null;
		}
		return friendsList.friendList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports the same id of 0.
		return 0;
	}

	
	@Override
	public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
	}

	
	@Override
	public int getItemViewType(int position) {
		
		// Only position 0 gets the header type, whether or not the list is empty.
		return position == 0 ? TYPE_ITEM_WITH_HEAD : TYPE_ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// when no invitable friend list
		if(this.getItem(0) == null || (((FBInvitableFriendM.FBInvitableFriend)this.getItem(0)).name != null) && (position ==-1 && ((FBInvitableFriendM.FBInvitableFriend)this.getItem(0)).name.equals("null_&") || (position == 0 && ((FBInvitableFriendM.FBInvitableFriend)this.getItem(0)).name.equals("null_&")))) {
			TextView noticeText;
			// Same scale factor as SCR_WIDTH; on a 720-px screen it is 1.125, giving a top margin
			// of 78 px and a bottom margin of 39 px.
			double density = PC_Variables.getDisplayMetrics(activity).screenWidth / (double)640;
			
			convertView = inflater.inflate(R.layout.itm_empty_view, parent, false);
			noticeText = (TextView)convertView.findViewById(R.id.i_empty_notice);
			FrameLayout.LayoutParams paramsText = (FrameLayout.LayoutParams)noticeText.getLayoutParams();
			paramsText.setMargins(0, (int)(70*density), 0, (int)(35*density));
			noticeText.setLayoutParams(paramsText);
			(noticeText).setText(activity.getResources().getString(R.string.m_empty_friend_invite_list_view));
			noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23*density));
			
			TextView invite_Text = (TextView)convertView.findViewById(R.id.i_invite_text);
			// The invite text is filled in only when startup data exists; otherwise the layout's
			// own text stays.
			if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
				invite_Text.setText(activity.getResources().getString(R.string.l_text_invite, fbreginvite_dona, fblvinvite_dona, PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
			invite_Text.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams paramsTextM = (FrameLayout.LayoutParams)invite_Text.getLayoutParams();
			paramsTextM.setMargins((int)(12*density), (int)(10*density), (int)(12*density), (int)(0*density));
			invite_Text.setLayoutParams(paramsTextM);
			invite_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(17*density));
			
			return convertView;
		}
		
		// Position -1 is treated as the first row when the list holds exactly one friend.
		if (position == -1 && friendsList.friendList.size() == 1) position = 0;
		int type = getItemViewType(position);
		switch (type) {
			case TYPE_ITEM_WITH_HEAD:
				// Recycled views keep their scaled sizes, so layout fitting runs only for freshly
				// inflated views.
				if (convertView == null) {
					convertView = inflater
							.inflate(
									R.layout.itm_fb_friends_list_with_head,
									parent, false);
					fitViewLayout(convertView);
					fitHeadViewLayout(convertView);
					
				}
			break;
	
			case TYPE_ITEM : 
				if (convertView == null) {
					convertView = inflater
							.inflate(R.layout.itm_fb_friends_list,
									parent, false);
					fitViewLayout(convertView);
				}
				
			break;
		}
		
		final FBInvitableFriendM.FBInvitableFriend friend = friendsList.friendList.get(position);
		
		// Shows the data area and hides the loading area, since a recycled view may have been left
		// in either state.
		convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.i_txt_nickname)).setText(friend.name);
		PortraitView portrait = ((PortraitView) convertView.findViewById(R.id.i_img_profile));
		
		// Loads the portrait through the cache manager singleton, not the cacheManager field.
		ImageCacheManager.getInstance().getFromUrl(activity, friend.url, portrait.getPortraitImageView());
		portrait.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
		
		
		final ImageView iv;
		// Default click opens FBFriendsRequestInvitableActivity with the whole list serialized
		// under "FBFriendList". This happens only when a list handler was given, and the listener
		// is replaced below when sendRequestFB is set.
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
				
			@Override
			public void onClick(View view) {
				if (listHandler != null && listHandler instanceof FriendsListHandler) {
					Intent i = new Intent(activity, FBFriendsRequestInvitableActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("FBFriendList", friendsList);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				
			}
		});
		portrait.setFriend(false);
		// Every position up to a newly seen one gets an unchecked "" slot, which keeps both lists
		// the same length and covers every row bound so far.
		while(position >= checkList.size()){
			checkList.add("");
			checkName.add("");
		}
		iv = ((ImageView) convertView.findViewById(R.id.i_img_checkbox));
		// The checkbox image is set from the stored state every time, so a recycled view shows
		// this row's state rather than the previous one's.
		if(checkList.get(position).equals("")) iv.setImageResource(R.drawable.bg_empty_chbx);
		else iv.setImageResource(R.drawable.bg_chbx);
		// In request mode, tapping a row toggles its check instead of opening the request screen.
		if(sendRequestFB){
			final int pos = position;
			convertView.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Checking stores the friend's id and name at this row's position; unchecking
					// puts "" back into both lists, so the two lists stay aligned.
					if(checkList.get(pos).equals("")){
						checkList.set(pos, friend.id);
						checkName.set(pos, friend.name);
						iv.setImageResource(R.drawable.bg_chbx);
					} else{
						checkList.set(pos, "");
						checkName.set(pos, "");
						iv.setImageResource(R.drawable.bg_empty_chbx);
					}
					// Click handlers already run on the UI thread, so this runnable runs right
					// away and redraws the checkbox.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							iv.invalidate();			
						}
					});
				}
			});
		}
		
		return convertView;
		
	}
	
	/**
	 * Scales the row's data area, portrait, nickname, button area, checkbox and reward label by
	 * SCR_WIDTH. It also stores the views and params it touches in instance fields.
	 */
	public void fitViewLayout(View v){
		ll = (LinearLayout) v.findViewById(R.id.i_lay_data);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		// Row height is 109 design px, the same height given to the nickname and button area
		// below.
		fllp.height = (int)(109*SCR_WIDTH);
		fllp.setMargins((int)(10*SCR_WIDTH), 0, (int)(10*SCR_WIDTH), 0);
		ll.setLayoutParams(fllp);
		
		final PortraitView portrait = (PortraitView) v.findViewById(R.id.i_img_profile);
		lllp = (LinearLayout.LayoutParams) portrait.getLayoutParams();
		lllp.width = (int)(86*SCR_WIDTH);
		lllp.height = (int)(86*SCR_WIDTH);
		lllp.leftMargin = (int)(10*SCR_WIDTH);
		portrait.setLayoutParams(lllp);
		
		tv = (TextView) v.findViewById(R.id.i_txt_nickname);
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.height = (int)(109*SCR_WIDTH);
		rllp.leftMargin = (int)(5*SCR_WIDTH);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(28*SCR_WIDTH));
		
		// rllp is reused for several views; each view is assigned its own params before the field
		// is overwritten.
		rl = (RelativeLayout) v.findViewById(R.id.i_lay_buttons);
		rllp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
		rllp.height = (int)(109*SCR_WIDTH);
		rllp.setMargins((int)(10*SCR_WIDTH), (int)(10*SCR_WIDTH), (int)(10*SCR_WIDTH), 0);
		rl.setLayoutParams(rllp);
		
		final ImageView iv;
		iv = ((ImageView) v.findViewById(R.id.i_img_checkbox));
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int)(54*SCR_WIDTH);
		rllp.height = (int)(54*SCR_WIDTH);
		iv.setLayoutParams(rllp);
		
		
		// The reward label gets fbinvite_dona only at inflation, so it always shows the value read
		// in the constructor.
		tv = (TextView) v.findViewById(R.id.i_txt_dona);
		Drawable img = activity.getResources().getDrawable( R.drawable.img_dona );
		// setCompoundDrawables draws using the drawable's own bounds, so the icon needs explicit
		// bounds here, 26 by 22 design px.
		img.setBounds(0, 0, (int)(26*SCR_WIDTH), (int)(22*SCR_WIDTH));
		tv.setCompoundDrawables(img, null, null, null);
		tv.setText(fbinvite_dona);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12*SCR_WIDTH));
		rllp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(12*SCR_WIDTH));
	}
	
	/**
	 * Header-only sizing: the invite text and divider margins, and the data area's 158-px top
	 * margin that places the friend row below the header.
	 */
	public void fitHeadViewLayout(View v){
		TextView inviteText = (TextView)v.findViewById(R.id.i_invite_text);

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)inviteText.getLayoutParams();
		param.setMargins((int)(25*SCR_WIDTH), (int)(20*SCR_WIDTH), (int)(25*SCR_WIDTH), (int)(20*SCR_WIDTH));
		inviteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23*SCR_WIDTH));
		// Same formatted invite text as the notice view, built from the registration and level
		// reward values and the reward level.
		if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null)
			inviteText.setText(activity.getResources().getString(R.string.l_text_invite, fbreginvite_dona, fblvinvite_dona, PocketColonyDirector.getInstance().getStartUpNoAuth().fbrewardlv));
		inviteText.setLayoutParams(param);

		ImageView divider = (ImageView)v.findViewById(R.id.divider_);
		param = (LinearLayout.LayoutParams)divider.getLayoutParams();
		param.setMargins((int)(10*SCR_WIDTH), (int)(0*SCR_WIDTH), (int)(10*SCR_WIDTH), (int)(0*SCR_WIDTH));
		divider.setLayoutParams(param);

		LinearLayout dataAreaBox = (LinearLayout)v.findViewById(R.id.i_lay_data);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dataAreaBox.getLayoutParams();
		params.setMargins((int)(10*SCR_WIDTH), (int)(158*SCR_WIDTH), (int)(10*SCR_WIDTH), 0);
		dataAreaBox.setLayoutParams(params);
	}
}
