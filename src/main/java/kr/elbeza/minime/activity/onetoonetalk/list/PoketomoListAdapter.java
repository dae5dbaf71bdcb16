/*
 * Builds one list row per friend item, reusing recycled row views through a ViewHolder kept in the
 * view's tag. Each row is cleared, then filled with either the regular portrait, loaded by mid, or
 * the Facebook portrait, loaded by fbid, plus the name with a star-sign icon and a talk button.
 * Tapping the button plays a sound and replays the tap as an item click on the parent list, so the
 * list's own item-click handling starts the talk. The button is scaled to screen width once, when
 * a row is first inflated.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.util.FbUtil;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

public class PoketomoListAdapter extends ArrayAdapter<FriendM.FriendItem> {
	private final static String TAG = PoketomoListAdapter.class.getSimpleName() ;

	private LayoutInflater mLayoutInflater;


	public PoketomoListAdapter(final Context context, List<FriendM.FriendItem> friendItems) {
		// Resource id 0 is passed because getView inflates its own layout rather than relying on
		// the superclass.
		super(context, 0, friendItems);
		mLayoutInflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;

		// Only newly inflated rows get a holder and the width scaling; recycled rows already carry
		// both and just read the holder back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);
			holder = new ViewHolder(convertView);
			fitLayout(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Clearing first keeps a recycled row from briefly showing the previous item's images,
		// name or click listener.
		holder.init();

		final FriendM.FriendItem friend = getItem(position);
		boolean isFb = false;
		// A non-null, non-empty fbid picks the Facebook portrait; exactly one of the two portrait
		// views is left visible.
		if (friend.fbid != null && !friend.fbid.equals("")){
			isFb = true;
		}
		String pokeName = FbUtil.getUINickname(friend);

		if (!isFb) {
			this.setProfileImage(holder.profileImageView, friend.mid, isFb);
			this.setName(holder.nameTextView, pokeName, friend.starsignid);
			holder.imgProfileFB.setVisibility(View.GONE);
			holder.profileImageView.setVisibility(View.VISIBLE);
		}else {
			this.setFBProfileImage(holder.imgProfileFB, friend.fbid, isFb);
			this.setName(holder.nameTextView, pokeName, friend.starsignid);
			holder.profileImageView.setVisibility(View.GONE);
			holder.imgProfileFB.setVisibility(View.VISIBLE);
		}

		// 공식 미모요정들(미모코리안)은 대화하기 버튼 비활성화
		if(1000 == friend.mid) {
			holder.startOneToOneTalkButton.setVisibility(View.GONE);
			holder.startOneToOneTalkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { }
			});

		} else {
			holder.startOneToOneTalkButton.setVisibility(View.VISIBLE);
			holder.startOneToOneTalkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					SoundEffectManager.getInstance().playSoundEffects(0);
					// The parent is assumed to be an AbsListView; position is passed as both
					// position and id, and the button, not the row, is passed as the clicked view.
					final AbsListView listView = (AbsListView)parent;
					listView.performItemClick(v, position, position);
				}
			});
		}

		return convertView;
	}

	/**
	 * The URL is derived from mid and loaded by ImageCacheManager into the portrait's inner
	 * ImageView; isFriend receives getView's isFb flag, which is false on this path.
	 */
	private void setProfileImage(PortraitView portraitView, int mid, boolean isFriend) {
		String imgUrl = ProfileImgUtil.getUrl(mid);
		portraitView.setFriend(isFriend);
		ImageView profileImage = portraitView.getPortraitImageView();
		ImageCacheManager.getInstance().getFromUrl(this.getContext(), imgUrl, profileImage);
	}
	/**
	 * The fbid is turned into a picture URL with size "normal", and the image is center-cropped to
	 * fill the portrait.
	 */
	private void setFBProfileImage(PortraitView portraitView, String FBPic, boolean isFriend) {
		portraitView.setFriend(isFriend);
		ImageCacheManager.getInstance().getFromUrl(this.getContext(),ProfileImgUtil.getProfilePicFBUrl(FBPic,"normal"),portraitView.getPortraitImageView());
		portraitView.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	private void setName(TextView nameTextVew, String name, int starsigndid) {
		nameTextVew.setText(name);

		final Context context = this.getContext();
		final String packageName = context.getPackageName();
		final Resources resources = context.getResources();
		// Example: starsignid 7 gives "ico_const_small_07"; Locale.US keeps the two digits ASCII.
		// If no such drawable exists, getIdentifier returns 0, and 0 sets no left icon.
		final String resName = String.format(Locale.US, "ico_const_small_%1$02d", starsigndid);
		final int resourceId = resources.getIdentifier(resName, "drawable", packageName);
		nameTextVew.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
	}


	private void setComment(TextView commentTextView, String comment) {
		if( TextUtils.isEmpty(comment) == true) {
			commentTextView.setVisibility(View.GONE);
		} else {
			commentTextView.setText(comment);
		}
	}
	



	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private static class ViewHolder {
		public static final int LAYOUT_RESOURCE_ID = R.layout.fragment_poketomo_list_item;

		public PortraitView profileImageView;
		public PortraitView imgProfileFB;
		public TextView nameTextView;
		public ImageButton startOneToOneTalkButton;
		private LinearLayout mainView;

		public ViewHolder(View view) {

			profileImageView = (PortraitView)view.findViewById(R.id.profile_image_view);
			imgProfileFB = (PortraitView) view.findViewById(R.id.i_img_profile_fb);
			nameTextView = (TextView)view.findViewById(R.id.name_text_view);
			startOneToOneTalkButton = (ImageButton) view.findViewById(R.id.start_onetoonetalk_button);
			mainView = (LinearLayout) view.findViewById(R.id.mainView);
		}


		public void init() {
			profileImageView.setImageBitmap(null);
			imgProfileFB.setImageBitmap(null);
			nameTextView.setText("");
			startOneToOneTalkButton.setOnClickListener(null);
		}
	}
	
	
	/******************************************************************************/
	// Layout
	/******************************************************************************/
	private void fitLayout(View view) {
		// Without display metrics the button keeps the size from the XML layout.
		if(PC_Variables.getDisplayMetrics(null) == null) return;

		// Example: screenWidth 1080 gives a rate of 1.6875, so the button becomes (int)118.125 =
		// 118 by (int)131.625 = 131 pixels; casting truncates toward zero.
		final double RATE = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.start_onetoonetalk_button), (int)(70 * RATE), (int)(78 * RATE));
	}
}
