/*
 * Binds each talk-list cursor row, decoded by TalkListRow, to an inflated item view. changeMode
 * sets one mode shared by every row and redraws the list, and bindView reads that mode on each
 * bind to show either the unread count and date or a delete button. The delete button reports the
 * row's msgno to the listener given at construction. When display metrics are available, item
 * sizes are scaled from a 640-pixel-wide design.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListRow;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.PortraitView;

/**
 * Talk threads read from the talk_list table by TalkListLoader, one row each as
 * RecyclerTalkListAdapter draws it: NORMAL mode shows the unread count and date, EDIT mode a
 * delete button. A row tap reaches TalkListFragment.onListItemClick.
 */
public class TalkListAdapter extends CursorAdapter {
	/**
	 * 86,400,000 ms. The product fits in int before it is widened; WEEK is computed in long
	 * because DAY is long.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;
	private static final long WEEK = 7 * DAY;

	public enum Mode {
		EDIT,
		NORMAL
	}

	public interface OnDeleteButtonClickListener {
		void onDeleteButtonClickListener(int msgNo);
	}

	private Mode mMode = Mode.NORMAL;
	private OnDeleteButtonClickListener mOnDeleteButtonClickListener;

	public TalkListAdapter(Context context, Cursor cursor, OnDeleteButtonClickListener onDeleteButtonClickListener) {
		// The loader owns the cursor and delivers a new one on every change, so no observer.
		super(context, cursor, 0);
		// The listener may be null. The delete tap then does nothing, not even the button sound.
		mOnDeleteButtonClickListener = onDeleteButtonClickListener;
	}

	public void changeMode(Mode mode) {
		mMode = mode;
		// Rows rebind only when asked, so this call is what makes visible rows switch mode.
		notifyDataSetChanged();
	}

	public Mode getCurrentMode() {
		return mMode;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_talk_list_item, parent, false);
		if (PC_Variables.getDisplayMetrics(null) != null) {
			// Example: a 1080-pixel-wide screen gives RATE 1.6875, so the delete button becomes
			// (int)(54*1.6875)=91 px square and the arrow 38x60 px. Without metrics, the layout's
			// own sizes stay.
			final double RATE = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.yazirushi), (int) (23 * RATE), (int) (36 * RATE));
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.delete_button), (int) (54 * RATE), (int) (54 * RATE));
			LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, view.findViewById(R.id.icon_zodiac), (int) (52 * RATE), (int) (52 * RATE));
		}
		return view;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final TalkListRow row = TalkListRow.generateFromCursor(cursor);
		final int mid = (int) row.friendinfo.mid;
		final boolean isFb = !TextUtils.isEmpty(row.friendinfo.fbid);

		PortraitView profileImageView = (PortraitView) view.findViewById(R.id.profile_image_view);
		PortraitView imgProfileFB = (PortraitView) view.findViewById(R.id.i_img_profile_fb);
		// Views are recycled, so both portraits are set on every bind. Otherwise a portrait shown
		// for an earlier row could stay visible.
		PortraitView shown = isFb ? imgProfileFB : profileImageView;
		(isFb ? profileImageView : imgProfileFB).setVisibility(View.GONE);
		shown.setVisibility(View.VISIBLE);
		String url = isFb ? ProfileImgUtil.getProfilePicFBUrl(row.friendinfo.fbid, "normal") : ProfileImgUtil.getUrl(mid);
		ImageCacheManager.getInstance().getFromUrl(context, url, shown.getPortraitImageView());

		// Deleted, system (0, 9) and retired partners get no profile shortcut.
		if (row.du || mid == 9 || mid == 0 || row.friendinfo.isRetired()) {
			// Clearing the listener matters for recycled views, which could otherwise keep an
			// earlier row's profile shortcut.
			shown.setOnClickListener(null);
		} else {
			shown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(ProfileDialogOpenerActivity.newIntent(context, mid, mid, false));
				}
			});
		}

		TextView nameTextView = (TextView) view.findViewById(R.id.name_text_view);
		int starsignid = row.friendinfo.starsignid;
		if (row.friendinfo.isRetired()) {
			nameTextView.setText(R.string.onetoonetalk_retired_user_name);
			nameTextView.setTextColor(context.getResources().getColor(R.color.onetoonetalk_text_id_retired));
			// With star sign 0, a retired user's name gets the ico_const_small_00 icon.
			starsignid = 0;
		} else {
			nameTextView.setText(row.friendinfo.nickname);
			nameTextView.setTextColor(context.getResources().getColor(R.color.onetoonetalk_text_id));
		}
		View iconZodiac = view.findViewById(R.id.icon_zodiac);
		if (!row.eu) {
			// Two-digit resource name, e.g. star sign 7 gives ico_const_small_07. getIdentifier
			// returns 0 when no such drawable exists, which leaves the name without an icon.
			int resourceId = context.getResources().getIdentifier(String.format(Locale.US, "ico_const_small_%1$02d", starsignid), "drawable", context.getPackageName());
			nameTextView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
			iconZodiac.setVisibility(View.GONE);
		} else {
			iconZodiac.setVisibility(View.VISIBLE);
		}

		// A blocked partner's last message is blanked.
		((TextView) view.findViewById(R.id.comment_text_view)).setText(row.friendinfo.isBlock() ? "" : row.lmd);

		View normalModeContainer = view.findViewById(R.id.normal_mode_container);
		View deleteButton = view.findViewById(R.id.delete_button);
		if (mMode == Mode.NORMAL) {
			normalModeContainer.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);

			TextView unreadCountTextView = (TextView) view.findViewById(R.id.unread_count_text_view);
			// Hidden for zero or negative counts.
			unreadCountTextView.setVisibility(row.nmc > 0 ? View.VISIBLE : View.GONE);
			unreadCountTextView.setText(row.nmc > 0 ? String.valueOf(row.nmc) : "");

			((TextView) view.findViewById(R.id.date_text_view)).setText(DateFormat.format(context.getString(getDatetimeFormat(row.ut)), row.ut));
		} else {
			normalModeContainer.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			// The delete callback receives msgno, the talk's number on the server and in the table.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnDeleteButtonClickListener != null) {
						SoundEffectManager.getInstance().playSoundEffects(0);
						// msgno is narrowed from long to int.
						mOnDeleteButtonClickListener.onDeleteButtonClickListener((int) row.msgno);
					}
				}
			});
		}
	}

	/**
	 * Another year, over a week, over a day, or today, as RecyclerTalkListAdapter.setDatetime.
	 */
	private static int getDatetimeFormat(long datetime) {
		// The year is compared first. A one-day-old time from December 31 shown on January 1
		// therefore uses the over-a-year format. Within the same year, a time 3 days old gives
		// diff 259,200,000, which is at least DAY but under WEEK, so the in-a-week format applies.
		// A future time in the same year has a negative diff and falls through to today.
		final Calendar timestamp = Calendar.getInstance();
		timestamp.setTimeInMillis(datetime);
		final Calendar now = Calendar.getInstance();
		final long diff = now.getTimeInMillis() - datetime;

		if (timestamp.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return R.string.onetoonetalk_datetime_format_over_a_year;
		} else if (diff >= WEEK) {
			return R.string.onetoonetalk_datetime_format_over_a_week;
		} else if (diff >= DAY) {
			return R.string.onetoonetalk_datetime_format_in_a_week;
		}
		return R.string.onetoonetalk_datetime_format_today;
	}
}
