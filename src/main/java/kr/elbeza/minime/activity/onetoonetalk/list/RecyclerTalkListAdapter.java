package kr.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * Talk list with two modes: NORMAL shows the unread count and date, and EDIT shows a delete button
 * per row instead.
 */
public class RecyclerTalkListAdapter extends RecyclerView.Adapter {
	private static final String TAG = RecyclerTalkListAdapter.class.getSimpleName();
	/**
	 * DAY is 86,400,000 ms and fits in an int. WEEK multiplies a long, giving 604,800,000.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;
	private static final long WEEK = 7 * DAY;
	private static final long YEAR = 365 * DAY;

	public enum Mode {
		EDIT,
		NORMAL
	}

	private Mode mMode = Mode.NORMAL;
	private OneToOneTalkM.TalkListResultData talkData;
	private OnItemClickListener mOnDeleteButtonClickListener;
	private Activity mActivity;
	private ImageCacheManager cacheManager;

	public interface OnItemClickListener {
		public void onDeleteTalkButtonClickListener(int talkNo);

		public void onTalkItemClickListener(int positon);
	}


	public RecyclerTalkListAdapter(Context context, OneToOneTalkM.TalkListResultData talkData, OnItemClickListener onDeleteButtonClickListener, ImageCacheManager cacheManager) {
		this.talkData = talkData;
		mOnDeleteButtonClickListener = onDeleteButtonClickListener;
		// The context must be an Activity; it is used for strings, resources and starting the
		// profile screen.
		mActivity = (Activity) context;
		this.cacheManager = cacheManager;

	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		TalkListHolder holder = new TalkListHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_talk_list_item, parent, false));
		fitLayout(holder);
		return holder;
	}

	public OneToOneTalkM.TalkListResultData.Item getItem(int position) {
		// Returns null when there is no data. RecyclerView binds only positions below
		// getItemCount, which is 0 in that case.
		if (!(talkData == null || talkData.usermsglist == null || talkData.usermsglist.size() == 0)) {
			return talkData.usermsglist.get(position);
		}
		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder rholder, final int curPos) {
		final OneToOneTalkM.TalkListResultData.Item data = getItem(curPos);
		final TalkListHolder holder = (TalkListHolder) rholder;

		boolean isFb = true;
		// TextUtils.isEmpty already covers both null and "".
		if (TextUtils.isEmpty(data.friendinfo.fbid) || data.friendinfo.fbid.equals(""))
			isFb = false;

		// These rows get no profile shortcut. The listener is cleared explicitly because a
		// recycled holder would otherwise keep the previous row's click.
		if (data.du || data.friendinfo.mid == 9 || data.friendinfo.mid == 0 || data.friendinfo.isRetired())
			holder.profileImageView.setOnClickListener(null);
		else {
			holder.profileImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 유저 프로필 정보
					final Intent intent = ProfileDialogOpenerActivity.newIntent(mActivity, (int) data.friendinfo.mid, (int) data.friendinfo.mid, false);
					mActivity.startActivity(intent);
				}
			});
		}
		if (isFb) {
			holder.imgProfileFB.setVisibility(View.VISIBLE);
			holder.profileImageView.setVisibility(View.GONE);
			// Facebook rows load into imgProfileFB and others into profileImageView; only the
			// loaded one is visible.
			cacheManager.getFromUrl( mActivity, getUserImageUrl(data.friendinfo.mid, isFb, data.friendinfo.fbid), holder.imgProfileFB.getPortraitImageView());
		} else {
			holder.imgProfileFB.setVisibility(View.GONE);
			holder.profileImageView.setVisibility(View.VISIBLE);
			cacheManager.getFromUrl( mActivity, getUserImageUrl(data.friendinfo.mid, isFb, data.friendinfo.fbid), holder.profileImageView.getPortraitImageView());
			holder.profileImageView.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		}


		// set name
		setName(holder.nameTextView, data.friendinfo.nickname, data.friendinfo.starsignid, data.friendinfo.isRetired(), data.eu, holder.iconZodiac);

		// set last comment
		setComment(holder.commentTextView, data.lmd, data.friendinfo.isFriend(), data.friendinfo.isBlock(), data.friendinfo.isRetired());

		if (mMode.equals(Mode.NORMAL)) {
			holder.normalModeContainer.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);

			// set unread count
			setUnreadCount(holder.unReadCountTextView, data.nmc);

			// Item의 date 를 설정한다.
			setDatetime(holder.dateTextView, data.ut);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.normalModeContainer.setVisibility(View.GONE);
			// The delete callback receives msgno, not the position. updateAdapterAfterDeleteItem
			// takes that same number.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (mOnDeleteButtonClickListener != null) {
						SoundEffectManager.getInstance().playSoundEffects(0);
						mOnDeleteButtonClickListener.onDeleteTalkButtonClickListener((int) data.msgno);
					}
				}
			});
		}


		holder.mainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnDeleteButtonClickListener != null) {
					mOnDeleteButtonClickListener.onTalkItemClickListener(curPos);
					talkData.usermsglist.get(curPos).nmc = 0;
					notifyItemChanged(curPos);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Null data, a null list and an empty list all count as zero rows.
		if (!(talkData == null || talkData.usermsglist == null || talkData.usermsglist.size() == 0))
			return talkData.usermsglist.size();
		return 0;
	}

	public void setAdapterRefresh(OneToOneTalkM.TalkListResultData talkResultDataResult) {
		if (talkResultDataResult == null || talkResultDataResult.usermsglist == null)
			return;
		if (talkData != null && talkData.usermsglist != null && talkData.usermsglist.size() > 0) {
			talkData.usermsglist.clear();
			talkData = talkResultDataResult;
			notifyDataSetChanged();
		}
	}

	/**
	 * Rebinds every row so each one switches between the date/unread container and the delete
	 * button.
	 */
	public void changeMode(Mode mode) {
		DebugManager.printLog("TalkListFragment", " changeMode is called");
		mMode = mode;
		notifyDataSetChanged();
	}

	public Mode getCurrentMode() {
		return mMode;
	}

	private String getUserImageUrl(long mid, boolean isFb, String fbid) {
		String imgUrl = ProfileImgUtil.getUrl((int) mid);

		if (!isFb)
			return imgUrl;
		return ProfileImgUtil.getProfilePicFBUrl(fbid, "normal");
	}

	private void setName(TextView nameTextView, String userName, final long starSignId, boolean isRetireUser, boolean isEu, ImageView zodiacView) {
		long starsigndid = starSignId;
		if (isRetireUser) {
			userName = mActivity.getString(R.string.onetoonetalk_retired_user_name);
			nameTextView.setTextColor(mActivity.getResources().getColor(R.color.onetoonetalk_text_id_retired));
			starsigndid = 0;
		} else {
			nameTextView.setTextColor(mActivity.getResources().getColor(R.color.onetoonetalk_text_id));
		}
		nameTextView.setText(userName);
		final String packageName = mActivity.getPackageName();
		final Resources resources = mActivity.getResources();

		if (!isEu) {
			// Same naming as the friend list: starsignid 7 gives ico_const_small_07, and retired
			// users use 0. In EU mode the separate zodiac view is shown instead.
			final int resourceId = resources.getIdentifier(String.format(Locale.US, "ico_const_small_%1$02d", starsigndid), "drawable", packageName);
			nameTextView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
			zodiacView.setVisibility(View.GONE);
		} else {
			zodiacView.setVisibility(View.VISIBLE);
		}
	}

	private void setComment(TextView commentTextView, String comment, boolean isFriend, boolean isBlockedUser, boolean isRetireUser) {
		// A blocked user's last message is blanked; the other flags do not affect the text.
		if (isBlockedUser)
			commentTextView.setText("");
		else
			commentTextView.setText(comment);

	}

	private void setUnreadCount(TextView unreadCountTextView, int countNumber) {
		// Zero or negative counts hide the badge and clear its text, so a recycled row shows no
		// stale count.
		if (0 < countNumber) {
			unreadCountTextView.setVisibility(View.VISIBLE);
			unreadCountTextView.setText(String.valueOf(countNumber));
		} else {
			unreadCountTextView.setVisibility(View.GONE);
			unreadCountTextView.setText("");
		}
	}

	private void setDatetime(TextView datetimeTextView, long datetime) {
		datetimeTextView.setVisibility(View.VISIBLE);

		final Calendar timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(datetime);
		final int timestampYear = timestamp.get(Calendar.YEAR);

		final Calendar now = Calendar.getInstance();
		final int currentYear = now.get(Calendar.YEAR);

		final long diff = now.getTimeInMillis() - datetime;


		int formatResourceId = -1;
		// The year comparison comes first. A message from 31 December viewed on 1 January uses the
		// over-a-year format even though diff is under a day.
		if (timestampYear != currentYear) {
			formatResourceId = R.string.onetoonetalk_datetime_format_over_a_year;
		} else if (diff >= WEEK) {
			formatResourceId = R.string.onetoonetalk_datetime_format_over_a_week;
		} else if (diff >= DAY) {
			// Between one and seven days old. Anything under 24 hours, including a timestamp
			// slightly in the future (negative diff), uses the today format.
			formatResourceId = R.string.onetoonetalk_datetime_format_in_a_week;
		} else {
			formatResourceId = R.string.onetoonetalk_datetime_format_today;
		}

		CharSequence formattedDate = DateFormat.format(mActivity.getString(formatResourceId), datetime);

		datetimeTextView.setText(formattedDate);
	}

	public void updateAdapterAfterDeleteItem(long deletedItemNo) {
		final int dataSize = talkData.usermsglist.size();

		for (int i = 0; i < dataSize; i++) {
			// Only the first row with that msgno is removed. The break is required: after remove,
			// dataSize is stale and continuing would read past the end of the list.
			if (talkData.usermsglist.get(i).msgno == deletedItemNo) {
				talkData.usermsglist.remove(i);
				notifyItemRemoved(i);
				break;
			}
		}
	}

	private static class TalkListHolder extends RecyclerView.ViewHolder {
		private PortraitView profileImageView;
		private PortraitView imgProfileFB;
		private ImageView iconZodiac;
		private TextView nameTextView;
		private TextView commentTextView;
		private TextView dateTextView;
		private TextView unReadCountTextView;
		private ImageButton deleteButton;
		private ViewGroup normalModeContainer;
		private LinearLayout mainView;
		private ImageView imgYazirushi;

		TalkListHolder(@NonNull View itemView) {
			super(itemView);
			mainView = (LinearLayout) itemView.findViewById(R.id.mainView);
			profileImageView = (PortraitView) itemView.findViewById(R.id.profile_image_view);
			imgProfileFB = (PortraitView) itemView.findViewById(R.id.i_img_profile_fb);
			iconZodiac = (ImageView) itemView.findViewById(R.id.icon_zodiac);
			nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
			commentTextView = (TextView) itemView.findViewById(R.id.comment_text_view);
			dateTextView = (TextView) itemView.findViewById(R.id.date_text_view);
			unReadCountTextView = (TextView) itemView.findViewById(R.id.unread_count_text_view);
			normalModeContainer = (ViewGroup) itemView.findViewById(R.id.normal_mode_container);
			deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
			imgYazirushi = (ImageView) itemView.findViewById(R.id.yazirushi);
		}
	}

	/******************************************************************************/
	// Layout
	/******************************************************************************/
	private void fitLayout(TalkListHolder holder) {
		// Without display metrics the views keep their layout-defined sizes.
		if (PC_Variables.getDisplayMetrics(null) == null) return;

		// Same 640-pixel design base as the friend list. At 1080 px wide, RATE 1.6875 turns the
		// 23x36 arrow into 38x60 and the 54x54 delete button into 91x91.
		final double RATE = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, holder.imgYazirushi, (int) (23 * RATE), (int) (36 * RATE));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, holder.deleteButton, (int) (54 * RATE), (int) (54 * RATE));
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, holder.iconZodiac, (int) (52 * RATE), (int) (52 * RATE));

	}
}
