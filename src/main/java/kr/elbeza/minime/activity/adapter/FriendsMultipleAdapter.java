/*
 * Backs a sectioned list of friends with three kinds of rows: received friend requests, new
 * friends and regular friends. The constructor wraps the request, new-friend and friend lists of a
 * FriendM in titled pairs in `all`, and every position method walks those pairs by cumulative
 * size. getAmazingView binds one row and hands it to doRequestFriend, doNewFriend or doFriend
 * according to its section. A row flagged ui_loader triggers loadNextPage, and listPageLoader
 * appends the next page to friendsList.friendList, which `all` also references. The
 * isLoadingNextPage flag, guarded by the adapter's monitor, lets only one page fetch start at a
 * time.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.activity.list.FriendsListwithMultipleAdaptersHandler;
import kr.elbeza.minime.activity.widget.AmazingAdapter;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.friend.FriendM.FriendItem;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;
import kr.elbeza.minime.view.RecyclableButton;

public class FriendsMultipleAdapter extends AmazingAdapter
{

	protected LayoutInflater inflater;
	protected Activity activity;
	protected ImageCacheManager cacheManager;
	protected FriendM friendsList;
	protected AbstractBaseListUIHandler listHandler;
	/**
	 * Ordered (title, rows) sections. The row lists are the same objects held by friendsList, so
	 * appending to friendsList.friendList changes getCount and getItem without rebuilding this
	 * list.
	 */
	List<Pair<String,ArrayList<FriendItem>>> all = null;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout.LayoutParams lllp;
	/**
	 * Scratch references that fitViewLayout, getAmazingView and doNewFriend overwrite on every
	 * call. They hold no per-row state.
	 */
	private ImageView iv;
	private TextView tv;
	private LinearLayout ll;
	private Button btn;
	/**
	 * Ratio of the screen width to a 640-pixel design width, applied to every pixel size below. On
	 * a 1080-pixel-wide screen it is 1.6875, so the 86-pixel profile image becomes
	 * (int)(86*1.6875) = 145 px.
	 */
	private double SCR_WIDTH = 0;
	private ListView listView;
	
	/**
	 * Fixed at "follower" here, so request rows show the accept button and their minus button asks
	 * to reject a received request. The value "follow" switches them to hiding accept and
	 * cancelling a sent request.
	 */
	private String type = "follower";
	
	/**
	 * Friend total captured at construction. bindSectionHeader reconciles it with
	 * friendsList.totalcnt.
	 */
	private int totalFriend = 0;
	/**
	 * Set when a loader row starts a fetch and cleared in loadNextPage or listPageLoader. It is
	 * read and written only inside synchronized(this) blocks.
	 */
	protected boolean isLoadingNextPage;
	
	public FriendsMultipleAdapter(ListView listView, Activity act, FriendM fList, ImageCacheManager cacheMan, AbstractBaseListUIHandler handler) {
		inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		activity = act;
		friendsList = fList;
		cacheManager = cacheMan;
		isLoadingNextPage = false;
		listHandler = handler;
		this.listView = listView;
		
		// 수락요청한 친구들
		all = new ArrayList<Pair<String,ArrayList<FriendItem>>>();
		if (fList.requestList!=null) {
			// Sections are added only for non-null lists, so section indices count from the first
			// list present. With all three lists present, 0, 1 and 2 are request, new and friend
			// rows.
			all.add(new Pair<String, ArrayList<FriendItem>>(activity.getString(R.string.friend_list_title_friend_request, fList.requestList.size()),fList.requestList));
		}
		if (fList.newFriendList !=null) {
			all.add(new Pair<String, ArrayList<FriendItem>>(activity.getString(R.string.friend_list_title_new_friends, fList.newFriendList.size()),fList.newFriendList));
		} 
		if (fList.friendList !=null) {
			// The friends title uses the server's totalcnt rather than the size of the loaded
			// page, because friendList holds only the pages fetched so far.
			all.add(new Pair<String, ArrayList<FriendItem>>(activity.getString(R.string.friend_list_title_friends, fList.totalcnt),fList.friendList));
		}
		totalFriend = fList.totalcnt;
		// The scale factor is computed once here. Rows are laid out with it in fitViewLayout, and
		// the star icon in getAmazingView uses it as well.
		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(activity).screenWidth / (double)640; // 이미지 Scale-Factor
	}
	
	 /**
	  * Sums the sizes of all sections. Empty lists add zero, and with no sections the count is 0.
	  */
	 public int getCount() {
		 int total = 0;
		for (int i=0; i< all.size(); i++) {
			 total += all.get(i).second.size();
		 }
	     return total;
	 }
	 
	 /**
	  * Maps a flat position to a section row by subtracting the sizes of earlier sections. With
	  * sizes 2, 3 and 10, i = 4 falls in section 1 at index 4 - 2 = 2. Positions past the end
	  * return null.
	  */
	 public FriendItem getItem(int i) {
		 int total = 0;
		for ( int t=0; t< all.size(); t++) {
			if (i>=total && i < total + all.get(t).second.size()) {
				return all.get(t).second.get(i-total);
			}
			total += all.get(t).second.size();
		}
	    return null;
	 }
	 
	 public long getItemId(int position) {
	    return position;
	 }
	 
	 protected void bindSectionHeader(View convertView, int position, boolean displaySectionHeader) {
		 
		 // modify total Friend count label
		 if ( all.size()==3 && friendsList.friendList != null) {
			 // supposed 3rd item will be the friends List
			 all.remove(2);
			 
			 // Keeps the smaller of the two totals and writes it to both. With totalFriend 50 and
			 // totalcnt 52, totalcnt drops to 50; with totalcnt 48, totalFriend becomes 48. The
			 // friends count in the title can therefore only stay the same or fall.
			 if (friendsList.totalcnt> totalFriend) {
				 friendsList.totalcnt = totalFriend;
			 } else {
				 totalFriend = friendsList.totalcnt;
			 }
			 
			 // The friends section is rebuilt at the end so its title carries the reconciled
			 // count. It keeps the same friendList reference, so the rows are unchanged.
			 all.add(new Pair<String, ArrayList<FriendItem>>(activity.getString(R.string.friend_list_title_friends, totalFriend),friendsList.friendList));      
		 }
		 
	     // The header inside the row is shown only for the first row of a section. The title comes
	     // from the section that owns this position.
	     if (displaySectionHeader) {
	    	convertView.findViewById(R.id.header).setVisibility(View.VISIBLE);
	 		TextView lSectionTitle = (TextView) convertView.findViewById(R.id.list_header_title);
	 		lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
	     } else {
	    	convertView.findViewById(R.id.header).setVisibility(View.GONE);
	     }
	 }
	 
	 @Override
	 public View getAmazingView(int position, View convertView, ViewGroup parent) {
		View res = convertView;

		// Only freshly inflated rows are resized. Recycled views keep the layout params
		// fitViewLayout already gave them.
		if (res == null) {
			res = inflater.inflate(R.layout.itm_amazing_friends_list_with_icon, null);
			
			//개별 항목들 Layout 설정 맞춘다.// w, h, margin 
			fitViewLayout(res);
		}
		
		final FriendM.FriendItem friend = getItem(position);
		
		// A loader row shows only the spinner. The first one bound while no fetch is running
		// claims the flag and starts loadNextPage; later binds return early while a fetch is
		// pending.
		if (friend!=null&&friend.ui_loader) {
			res.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			res.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
			synchronized (this) {
				if (isLoadingNextPage) {
					return res;
				}
				isLoadingNextPage = true;
			}
			loadNextPage();
			return res;
		}
		res.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
		res.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		// 그외 경우에는 아래수행.
		
		// Nickname
		TextView nickname = (TextView) res.findViewById(R.id.i_txt_nickname);
		if (friend!=null)
			nickname.setText(FbUtil.getUINickname(friend));
		
		// Star signs
		Drawable image;
		try {
			// Picks the drawable whose resource id lies starsignid past ponponstar_01_darq. Any
			// failure here, including a missing friend, returns the row with only its nickname and
			// visibility set.
			image = activity.getResources().getDrawable(R.drawable.ponponstar_01_darq+friend.starsignid);
		} catch (Exception e) {
			return res;
		}
		// The star icon is 80% of the 52-pixel design size. For example, 52 * 1.6875 * 0.8 = 70 px
		// on a 1080-pixel screen.
		image.setBounds( 0, 0, (int)(52*SCR_WIDTH*0.8f), (int)(52*SCR_WIDTH*0.8f) );
		nickname.setCompoundDrawables(image, null, null, null);
		
		// Profile status comment
		TextView comment = (TextView)res.findViewById(R.id.i_txt_comment);
		// The status line shows up to three lines of the profile text. It is hidden and cleared
		// when the text is null or empty, so a recycled row never keeps old text.
		if (friend.profile!=null && !friend.profile.equals("")) {
			comment.setVisibility(View.VISIBLE);
			comment.setText(friend.profile);
			comment.setMaxLines(3);
		} else {
			comment.setVisibility(View.GONE);
			comment.setText(null);
		}
		
		// Right-side icons who did i give watering or touch
		iv = (ImageView) res.findViewById(R.id.ico_harvest);
		iv.setVisibility(friend.treefood ? View.VISIBLE : View.GONE);
		
		ll = (LinearLayout) res.findViewById(R.id.i_lay_data);
		// Resets the row background every time, because doNewFriend tints it pink and recycled
		// views would otherwise keep that tint.
		ll.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		
		// The touch and watering icons appear when today's action is no longer available for this
		// friend, meaning cantodaytouch or cantodaywater is false.
		if (!friend.cantodaytouch) {
			res.findViewById(R.id.ico_touching).setVisibility(View.VISIBLE);
		}else {
			res.findViewById(R.id.ico_touching).setVisibility(View.GONE);
		}
		if (!friend.cantodaywater) {
			res.findViewById(R.id.ico_watering).setVisibility(View.VISIBLE);
		}else
		{
			res.findViewById(R.id.ico_watering).setVisibility(View.GONE);
		}
		
		
		int section = getSectionForPosition(position);
		
		// This listener is set for every row. doFriend sets an equal one again for new-friend and
		// friend rows.
		res.findViewById(R.id.i_btn_go_friend).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				
				 // 친구를 클릭하면 해당 친구의 행성.
				listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
			}
		});
		
		// New-friend rows get tag -1, and friend rows get their index within the friend section.
		// Request rows leave the tag as it was, because their minus button uses friend.mid
		// instead.
		switch (section) {
			case NEW_FRIEND://new friend
				doNewFriend(res, friend);
				res.setTag(-1);
				break;
			case REQUEST_FRIEND://request friend
				doRequestFriend(res, friend); 
				break;
			case FRIEND_LIST://friend
				// Turns the flat position into an index within the friend section. With 2 requests
				// and 3 new friends, position 7 becomes 7 - 2 - 3 = 2. With one section the
				// position is used as it is.
				int posReq2Friend = position;
				if (all.size()==3) {
					posReq2Friend -= all.get(0).second.size(); // exclude request
					posReq2Friend -= all.get(1).second.size(); // exclude new friend
				} else if (all.size() == 2){
					posReq2Friend -=  (all.get(0).second.size() );
				} else if (all.size() != 1) {
					posReq2Friend = 0;
				} 
				// The minus button in doFriend reads this tag when clicked, so the dialog gets the
				// index of whichever friend the recycled view currently shows.
				res.setTag(posReq2Friend);
				
				doFriend(res, friend); 
				break;
			default:
				break;
		}
		
		return res;
	 }
	 
	 @Override
	 public void configurePinnedHeader(View header, int position, int alpha) {
		 TextView lSectionHeader = (TextView)header;
		 lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
		 // The pinned header's alpha goes into the top byte of each colour. For example, alpha 255
		 // gives opaque 0xFFBBFFBB light green and black text, and alpha 0 makes both fully
		 // transparent.
		 lSectionHeader.setBackgroundColor(alpha << 24 | (0xbbffbb));
		 lSectionHeader.setTextColor(alpha << 24 | (0x000000));
	 }
	 
	 @Override
	 public int getPositionForSection(int section) {
		 // Out-of-range sections are clamped to the first or last one. The result is the sum of
		 // the sizes of earlier sections: with sizes 2, 3 and 10, section 2 starts at 5. With no
		 // sections the loop never runs and 0 is returned.
		 if (section < 0) section = 0;
		 if (section >= all.size()) section = all.size() - 1; 
		 int start = 0;
		 for (int s=0; s< all.size(); s++) {
			 if (section==s) {
				 return start;
			 }
			 start += all.get(s).second.size();
		 }
		 return 0;
	 }
	 
	 @Override
	 public int getSectionForPosition(int position) {
		 int start = 0;
		 for (int s=0; s< all.size(); s++) {
			 // Returns the index of the section whose range [start, start + size) holds the
			 // position, or -1 when the position lies past every section.
			 if (position>=start && position < start+ all.get(s).second.size()) {
				 return s;
			 }
			 start +=  all.get(s).second.size();
		 }
		 return -1;
	 }
	 
	 @Override
	 public String[] getSections() {
		 // Titles are returned in section order, so index s matches the values returned by
		 // getSectionForPosition and getPositionForSection.
		 String[] result = new String[all.size()];
		 for (int i=0; i< all.size(); i++) {
			 result[i] = all.get(i).first;
		 }
		 return result;
	 }
	 /**
	  * These values are compared with the section index in getAmazingView's switch.
	  */
	 public static final int REQUEST_FRIEND = 0;
	 public static final int NEW_FRIEND = 1;
	 public static final int FRIEND_LIST = 2;
	 
	 public void doRequestFriend(View res, final FriendM.FriendItem friend) {
		// Profile thumbnail
		PortraitView profileimg = (PortraitView) res.findViewById(R.id.i_img_profile);
		cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(friend.mid), profileimg.getPortraitImageView());
		profileimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid,false);
			}
		});
		// Marks the portrait as not a friend, since a request row shows someone who has not yet
		// been accepted.
		profileimg.setFriend(false);
		
		// FB profile img
			PortraitView profileimgfb = (PortraitView) res.findViewById(R.id.i_img_profile_fb);
			profileimgfb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PocketColonyDirector.getInstance().setCurrentTab(37712);
					((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid,false);
				}
			});
			
			// The Facebook portrait replaces the game portrait only when fbid is non-empty. Both
			// visibilities are set in either branch because the view may be recycled.
			if (friend.fbid!=null && !friend.fbid.equals("")) {
				cacheManager.getFromUrl(activity, ProfileImgUtil.getProfilePicFBUrl(friend.fbid,"normal"), profileimgfb.getPortraitImageView());
				profileimgfb.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
				profileimgfb.setVisibility(View.VISIBLE);
				profileimg.setVisibility(View.GONE);				
			} else {
				profileimgfb.setVisibility(View.GONE);
				profileimg.setVisibility(View.VISIBLE);
			}
			
		// Profile status comment
		res.findViewById(R.id.i_txt_comment).setVisibility(View.GONE);
		
		// Fly-up text for "sending friend request message"
		TextView commentUnder = (TextView)res.findViewById(R.id.i_txt_comment_under);
		// The request message shows under the row only when it is non-empty. doFriend always hides
		// this view for other row types.
		if (friend.reqmessage!=null && !friend.reqmessage.equals("")) {
			commentUnder.setVisibility(View.VISIBLE);
			commentUnder.setText(friend.reqmessage);
		} else {
			commentUnder.setVisibility(View.GONE);
		}
		
		// invite btn visible
		if(type.equals("follow"))
			res.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
		else
		{	res.findViewById(R.id.i_btn_plus_friend).setVisibility(View.VISIBLE);
			((RecyclableButton)res.findViewById(R.id.i_btn_plus_friend)).setBackground(0, R.drawable.btn_syonin_s_on, R.drawable.btn_syonin_s, 0);
			// Accepting passes the friend's mid to the handler. The cast assumes listHandler is a
			// FriendsListwithMultipleAdaptersHandler whenever it is non-null.
			res.findViewById(R.id.i_btn_plus_friend).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(listHandler!=null) {
						// 내가 받은 요청 수락.
						((FriendsListwithMultipleAdaptersHandler)listHandler).reqAcceptRequest(friend.mid);
					}
				}
			});
		}
		
		// The minus button is always shown on request rows. The dialog it opens carries the
		// friend's mid and a request code that tells the handler which request action to take.
		res.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
		res.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				Bundle bundle;
				// The mode is read at click time, so the dialog follows the current value of type.
				if(type.equals("follow"))
				{
					bundle = NotificationDialog.makeBundle(
							activity.getString(R.string.l_cancel_sent_request),
							activity.getString(R.string.m_want_to_cancel_sent_request),
							2, FriendsListwithMultipleAdaptersHandler.REQ_SENT_CANCEL,
							friend.mid);
				}
				else{
					bundle = NotificationDialog.makeBundle(
							activity.getString(R.string.l_reject_received_request),
							activity.getString(R.string.m_want_to_reject_received_request),
							2, FriendsListwithMultipleAdaptersHandler.REQ_RECEIVE_REJECT,
							friend.mid);
				}
				
				
				// The dialog is not shown once the activity is finishing.
				if (!activity.isFinishing()) {
					activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				}
			}
		});
	 	
		
	 }
	 public void doNewFriend(View v, FriendM.FriendItem friend) {
		ll = (LinearLayout) v.findViewById(R.id.i_lay_data);
		// The pink tint set here is undone by getAmazingView on the next bind. doFriend then fills
		// in the rest exactly as for a regular friend.
		ll.setBackgroundColor(Color.rgb(255, 238, 238));
		doFriend( v, friend);
	 }
	 public void doFriend(View convertView, final FriendM.FriendItem friend) {
		// Profile thumbnail
		PortraitView profileimg = (PortraitView) convertView.findViewById(R.id.i_img_profile);
		cacheManager.getFromUrl(activity, ProfileImgUtil.getUrl(friend.mid), profileimg.getPortraitImageView());
		profileimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid,false);
			}
		});
		
		
		// Fly-up text for "sending friend request message"
		convertView.findViewById(R.id.i_txt_comment_under).setVisibility(View.GONE);
		// Resets the controls that doRequestFriend changes, so a recycled request view shows the
		// go button and hides accept and the request message.
		convertView.findViewById(R.id.i_btn_go_friend).setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
		
		convertView.findViewById(R.id.i_btn_go_friend).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				 // 친구를 클릭하면 해당 친구의 행성.
				listHandler.goToOtherUserPlanet(friend.mid, friend.nickname);
			}
		});
		
		convertView.findViewById(R.id.i_btn_plus_friend).setVisibility(View.GONE);
		
		// FB profile img
		PortraitView profileimgfb = (PortraitView) convertView.findViewById(R.id.i_img_profile_fb);
		profileimgfb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PocketColonyDirector.getInstance().setCurrentTab(37712);
				((AbsoluteActivity)activity).fetchAndOpenProfileDialog(friend.mid,false);
			}
		});
		
		if (friend.fbid!=null && !friend.fbid.equals("")) {
			cacheManager.getFromUrl(activity, ProfileImgUtil.getProfilePicFBUrl(friend.fbid,"normal"), profileimgfb.getPortraitImageView());
			profileimgfb.getPortraitImageView().setScaleType(ScaleType.CENTER_CROP);
			profileimgfb.setVisibility(View.VISIBLE);
			profileimg.setVisibility(View.GONE);
		} else {
			profileimgfb.setVisibility(View.GONE);
			profileimg.setVisibility(View.VISIBLE);
		}
		
		convertView.findViewById(R.id.i_btn_minus_friend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(0);
				// The index comes from the tag getAmazingView set. For new-friend rows that tag is
				// -1, and that value is passed into the removal dialog.
				int friendIndex = (Integer) convertView.getTag() ;
				Bundle bundle = NotificationDialog.makeBundle(
						activity.getString(R.string.l_remove_friend),
						activity.getString(R.string.m_want_to_remove_friend2),
						2, FriendsListwithMultipleAdaptersHandler.REQ_FRIEND_REMOVE,
						friendIndex);
				if (!activity.isFinishing()) {
					activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
				}
			}
		});
		
		// The minus button appears only for deletable friends. A member whose mid is 1000 never
		// gets one.
		if (friend.deletable && friend.mid != 1000) {
			convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.i_btn_minus_friend).setVisibility(View.GONE);
		}
	 }
	 
	 /**
	  * Empty hook, so paging runs only through loadNextPage.
	  */
	 protected void onNextPageRequested(int page) {
	 }

	 public void fitViewLayout(View v) {

		// topLayout
		ll = (LinearLayout) v.findViewById(R.id.i_lay_data_top);
		lllp = (android.widget.LinearLayout.LayoutParams) ll.getLayoutParams();
		// Each size is a 640-pixel design value multiplied by SCR_WIDTH and truncated to whole
		// pixels. The casts assume each view's parent matches the LayoutParams type used for it.
		lllp.height = (int) (109 *SCR_WIDTH);
		lllp.setMargins((int)(10*SCR_WIDTH), 0, (int)(10*SCR_WIDTH), 0);
		ll.setLayoutParams(lllp);
		
		// Profile thumbnail
		PortraitView profileimg = (PortraitView) v.findViewById(R.id.i_img_profile);
		fllp = (android.widget.FrameLayout.LayoutParams) profileimg.getLayoutParams();
		fllp.width = (int) (86*SCR_WIDTH);
		fllp.height = (int) (86 *SCR_WIDTH);
		fllp.leftMargin = (int) (11*SCR_WIDTH);
		fllp.bottomMargin = (int) (5*SCR_WIDTH);
		profileimg.setLayoutParams(fllp);
		
		PortraitView profileimgfb = (PortraitView) v.findViewById(R.id.i_img_profile_fb);
		fllp = (android.widget.FrameLayout.LayoutParams) profileimgfb.getLayoutParams();
		fllp.width = (int) (86 *SCR_WIDTH);
		fllp.height = (int) (86*SCR_WIDTH);
		fllp.leftMargin = (int) (11*SCR_WIDTH);
		fllp.bottomMargin = (int) (5*SCR_WIDTH);
		profileimgfb.setLayoutParams(fllp);
		
		// Nickname
		tv = (TextView) v.findViewById(R.id.i_txt_nickname);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int) (52 *SCR_WIDTH*0.8f);
		lllp.leftMargin = (int) (5*SCR_WIDTH);
		tv.setLayoutParams(lllp);

		// Text size is given in raw pixels so that it scales with SCR_WIDTH like the rest of the
		// row.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 *SCR_WIDTH));
		
		// Status comment
		tv = (TextView) v.findViewById(R.id.i_txt_comment);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.height = (int) (38 *SCR_WIDTH);
		lllp.setMargins((int)(7*SCR_WIDTH), (int)(10*SCR_WIDTH), 0, 0);
		tv.setLayoutParams(lllp);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 *SCR_WIDTH));
		
		// Right-side icons who did i give watering or touch
		iv = (ImageView) v.findViewById(R.id.ico_watering);
		fllp = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (39*SCR_WIDTH);
		fllp.height = (int) (39*SCR_WIDTH);
		fllp.bottomMargin = (int) (5*SCR_WIDTH);
		iv.setLayoutParams(fllp);
		
		iv = (ImageView) v.findViewById(R.id.ico_touching);
		fllp = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (39*SCR_WIDTH);
		fllp.height = (int) (39*SCR_WIDTH);
		// The touch icon sits 41 design pixels above the bottom, stacked over the watering icon at
		// 5. The harvest icon sits higher, at 58.
		fllp.bottomMargin = (int) (41*SCR_WIDTH);
		iv.setLayoutParams(fllp);
		
		iv = (ImageView) v.findViewById(R.id.ico_harvest);
		fllp = (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (44*SCR_WIDTH);
		fllp.height = (int) (44*SCR_WIDTH);
		fllp.bottomMargin = (int) (58*SCR_WIDTH);
		iv.setLayoutParams(fllp);
		
		
		{	// Right-side buttons
			// minus friend
			btn = (Button) v.findViewById(R.id.i_btn_minus_friend);
			lllp = (android.widget.LinearLayout.LayoutParams) btn.getLayoutParams();
			lllp.width = (int)(52*SCR_WIDTH);
			lllp.height = (int)(52*SCR_WIDTH);
			lllp.leftMargin = (int)(8*SCR_WIDTH);
			lllp.rightMargin = (int)(8*SCR_WIDTH);
			btn.setLayoutParams(lllp);
			
			// friend button
			btn = (Button) v.findViewById(R.id.i_btn_go_friend);
			fllp = (android.widget.FrameLayout.LayoutParams) btn.getLayoutParams();
			fllp.width = (int)(70*SCR_WIDTH);
			fllp.height = (int)(78*SCR_WIDTH);
			fllp.leftMargin = (int)(8*SCR_WIDTH);
			fllp.rightMargin = (int)(8*SCR_WIDTH);
			btn.setLayoutParams(fllp);
			
			// accept request button
			btn = (Button) v.findViewById(R.id.i_btn_plus_friend);
			lllp = (android.widget.LinearLayout.LayoutParams) btn.getLayoutParams();
			lllp.width = (int) (70*SCR_WIDTH);
			lllp.height = (int) (76*SCR_WIDTH);
			lllp.leftMargin = (int)(8*SCR_WIDTH);
			lllp.rightMargin = (int)(8*SCR_WIDTH);
			btn.setLayoutParams(lllp);
		}
		
		
		// Fly-up text for "sending friend request message"
		tv = (TextView) v.findViewById(R.id.i_txt_comment_under);
		lllp = (android.widget.LinearLayout.LayoutParams) tv.getLayoutParams();
		lllp.setMargins( (int)(25*SCR_WIDTH), (int)(1*SCR_WIDTH), (int)(30*SCR_WIDTH), (int)(5*SCR_WIDTH));
		tv.setLayoutParams(lllp);
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 *SCR_WIDTH));
	}
	
	protected void loadNextPage() {
		
		int requestedMemberCount = getCount();
		// Sums the three lists of friendsList directly. The fetch starts only when that total
		// matches the adapter count, which holds while `all` covers exactly those lists.
		int currentMemberCount = friendsList.friendList.size() + friendsList.newFriendList.size() + friendsList.requestList.size();
		
		// Shows the loading overlay, then asks the handler for the page that starts at
		// friendsList.rowno. The results come back through listPageLoader.
		if (requestedMemberCount == currentMemberCount) {
			
			listHandler.showLoading(true, activity.getString(R.string.m_loading_general_data));
			synchronized (this) {
				// Cleared here: fetchNewFriendList drops the loader row at once and never calls
				// listPageLoader, so the next page's loader row must be able to fetch again.
				isLoadingNextPage = false;
			}
			((FriendsListwithMultipleAdaptersHandler)listHandler).fetchNewFriendList(friendsList.rowno, listPageLoader, false);
		}
	}
	
	protected PocketColonyCompleteListener listPageLoader = new PocketColonyCompleteListener() {

		@Override
		public void onCompleteAction(JsonResultModel jRes) {
			synchronized (FriendsMultipleAdapter.this) {
				isLoadingNextPage = false;
			}
			// Drops the trailing loader row first, whether or not the fetch succeeded, so at most
			// one loader row is at the end.
			friendsList.friendList.remove(friendsList.friendList.size() - 1);
			if (jRes.success) {
				FriendM fl = (FriendM) jRes.getResultData();
				// A success without data only hides the overlay and refreshes the list, leaving no
				// loader row, so paging stops.
				if (fl == null) {
					listHandler.showLoading(false, "");
					notifyDataSetChanged();
					return;
				}
				
				// Copies the server's paging cursor and total. bindSectionHeader then reconciles
				// that total with totalFriend before it reaches the title.
				friendsList.rowno = fl.rowno;
				friendsList.totalcnt = fl.totalcnt;
				if (fl.friendList != null) {
					friendsList.friendList.addAll(fl.friendList);
				}
				// A new loader row is added only while rowno is positive, which keeps paging
				// going. A rowno of 0 or below ends it, and a failed fetch adds no loader row
				// either.
				if (friendsList != null && friendsList.friendList != null && fl.rowno > 0) {
					FriendItem ui_loader_item = new FriendItem();
					ui_loader_item.ui_loader = true;
					friendsList.friendList.add(ui_loader_item);
				}
			}
			
			listHandler.showLoading(false, "");
			notifyDataSetChanged();
		}
	};
	
}
