/*
 * Lets the user pick a quiet-hours window for push notifications in whole hours, using one picker
 * for the start hour and one for the end hour. initList reads the push settings from the launching
 * bundle, and _setUIdata parses the hours or falls back to 3 and 6; displayTime then shows both as
 * "HH:00". Taps reach handleButtons, while a long press runs a ContinuouslyUp task that steps the
 * hour until the finger lifts; both paths go through calculTime, which wraps within 0..23 and
 * marks the screen edited. saveMuteTime writes the hours into smodel.data and sends them through
 * SettingThread, and the callback, run on the UI thread, records success so that back navigation
 * can return smodel with RESULT_OK.
 */
package kr.elbeza.minime.activity.list;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;
import kr.elbeza.minime.view.CCNEditText;

public class SettingPushMuteTimeHandler extends AbstractBaseListUIHandler {

	private Button saveBtn;

	/**
	 * Bundle key used both to read the settings in initList and to return the updated smodel in
	 * the result Intent.
	 */
	public static final String BUNDLE_PUSH_DATA = "pushdata";

	/**
	 * Design-unit text size; it is multiplied by mFactorSW and passed to setTextSize with unit 0
	 * (TypedValue.COMPLEX_UNIT_PX), so the result is in raw pixels.
	 */
	public static final int FONT_SIZE = 25;
	private TextView titleTimeStart;
	private TextView titleTimeEnd;
	private Button btnStartUp;
	private Button btnStartDown;
	private Button btnEndUp;
	private Button btnEndDown;
	/**
	 * Static, so every instance of this screen shares it; saveMuteTime stores its flag here and
	 * the success callback reads it to decide whether to finish.
	 */
	private static boolean isExit = false;

	private CCNEditText selStartView;
	private CCNEditText selEndView;

	/**
	 * Set only from the launching bundle. It is missing when the push screen had not loaded its
	 * settings; saveMuteTime then sends nothing, as the other switches are not known.
	 */
	private SettingM.PushNoticeResultData smodel = null;
	/**
	 * True once the hours differ from what was loaded or defaults had to be used; onClosePressed
	 * and onBackPressed show a confirmation dialog while it is set, and a successful save clears
	 * it.
	 */
	private boolean isEdited = false;

	/**
	 * Hours of day shown by the pickers; calculTime wraps stepped values within 0..23, and equal
	 * start and end hours make displayTime show the "none" text in both titles.
	 */
	private int startHour = 0;
	private int endHour = 0;
	/**
	 * Result Intent, filled with smodel after a successful save or on back once serverSaved is
	 * set.
	 */
	private Intent intent = new Intent();
	/**
	 * Set after the first successful save, so back still returns RESULT_OK with smodel after
	 * isEdited has been cleared.
	 */
	private boolean serverSaved = false;

	/**
	 * Passed to calculTime and ContinuouslyUp to pick which hour changes: true for start, false
	 * for end.
	 */
	public static final boolean TYPE_START = true;
	public static final boolean TYPE_END = false;

	@Override
	public Bitmap getTitleBitmap() {
		Bitmap result = BitmapFactory.decodeResource(getResources(),
				R.drawable.bgi_title_edit_push);
		return result;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View v) {
		setBackgroundColor(0xfff2f2f2);
		// page view settings

		LayoutInflater inflater = LayoutInflater.from(getBaseContext());
		View resultLayout = inflater.inflate(R.layout.bdy_setting_push_mute,
				null);

		fitLayout(resultLayout);

		saveBtn = (Button) resultLayout.findViewById(R.id.i_btn_save);
		// Save button is 308 by 90 design units, scaled to pixels by mFactorSW.
		LayoutUtil.setSize(LayoutType.LINEAR, saveBtn, (int) (308 * mFactorSW),
				(int) (90 * mFactorSW));
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// false keeps the screen open after a successful save; only the save-and-close
				// dialog passes true.
				saveMuteTime(false);

			}
		});
		return resultLayout;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public void initList(ListView list, Bundle data) {
		// With no bundle smodel stays null, so _setUIdata falls back to defaults and saveMuteTime
		// sends nothing.
		if (data != null) {
			smodel = (SettingM.PushNoticeResultData) data
					.getSerializable(BUNDLE_PUSH_DATA);
		}
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);

		titleTimeStart = (TextView) findViewById(R.id.time_start);
		titleTimeEnd = (TextView) findViewById(R.id.time_end);

		selStartView = (CCNEditText) findViewById(R.id.i_img_picker_mid_start);
		selEndView = (CCNEditText) findViewById(R.id.i_img_picker_mid_end);

		btnStartUp = (Button) findViewById(R.id.i_btn_picker_top_start);
		btnStartDown = (Button) findViewById(R.id.i_btn_picker_btm_start);
		btnEndUp = (Button) findViewById(R.id.i_btn_picker_top_end);
		btnEndDown = (Button) findViewById(R.id.i_btn_picker_btm_end);

		// The views are looked up first because displayTime, called from _setUIdata, writes into
		// them.
		_setUIdata();
		_initBtn();
	}

	private void _setUIdata() {
		// Both strings must be present and at least 4 characters long; anything shorter gets the 3
		// to 6 default window.
		if (smodel != null && smodel.data != null && smodel.data.pushngstart != null
				&& smodel.data.pushngend != null && smodel.data.pushngstart.length() >= 4 && smodel.data.pushngend.length() >= 4) {
			try {
				// Only the text before the first colon is used, so minutes are dropped: "22:30"
				// and "07:00" give startHour 22 and endHour 7.
				String[] splitStart= smodel.data.pushngstart.split(":");
				String[] splitEnd= smodel.data.pushngend.split(":");
				// A long enough string with no colon, such as "2200", splits into one element, so
				// the defaults are used and the screen is marked edited.
				if(splitStart.length < 2 || splitEnd.length < 2) {
					startHour = 3;
					endHour = 6;
					saveBtn.setEnabled(true);
					isEdited = true;
				}
				else {
					startHour = Integer.parseInt(splitStart[0]);
					endHour = Integer.parseInt(splitEnd[0]);
					isEdited = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				startHour = 3;
				endHour = 6;
				isEdited = true;
			}
		} else {
			startHour = 3;
			endHour = 6;
			saveBtn.setEnabled(true);
			isEdited = true;
		}
		displayTime();
	}

	/**
	 * Formats each hour as two digits plus ":00" into both the picker field and the title; e.g. 7
	 * becomes "07:00". When the hours are equal, only the titles change to the "none" text and the
	 * pickers still show the hour.
	 */
	void displayTime() {
		String pre = String.format("%02d:00", startHour);
		selStartView.setText(pre);
		titleTimeStart.setText(pre);

		pre = String.format("%02d:00", endHour);
		selEndView.setText(pre);
		titleTimeEnd.setText(pre);
		
		if(startHour==endHour){
			titleTimeStart.setText(R.string.l_setting_push_mute_none);
			titleTimeEnd.setText(R.string.l_setting_push_mute_none);
		}
	}

	/**
	 * Wires press-and-hold stepping only; single taps on the same buttons are handled by
	 * handleButtons.
	 */
	void _initBtn() {
		btnStartUp.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Replaces the previous task reference, so the touch listeners can only cancel the
				// most recent one.
				upper = new ContinuouslyUp(TYPE_START, 1);
				upper.execute();
				// Returning true consumes the long press, so releasing the button does not also
				// count as a click and add one more step.
				return true;
			}
		});
		btnStartUp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both UP and CANCEL stop stepping, so dragging off the button also ends it;
				// returning false leaves the view's own click and long-press detection working.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					if (upper != null)
						upper.cancel(true);
				return false;
			}
		});

		btnStartDown.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				upper = new ContinuouslyUp(TYPE_START, -1);
				upper.execute();
				return true;
			}
		});
		btnStartDown.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					if (upper != null)
						upper.cancel(true);
				return false;
			}
		});

		btnEndUp.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				upper = new ContinuouslyUp(TYPE_END, 1);
				upper.execute();
				return true;
			}
		});
		btnEndUp.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					if (upper != null)
						upper.cancel(true);
				return false;
			}
		});

		btnEndDown.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				upper = new ContinuouslyUp(TYPE_END, -1);
				upper.execute();
				return true;
			}
		});
		btnEndDown.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					if (upper != null)
						upper.cancel(true);
				return false;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... values) {

	}

	/**
	 * Maps the four picker button ids to a one-hour step up or down and redraws; for any other id
	 * it returns false.
	 */
	@Override
	public boolean handleButtons(View target) {
		boolean ret = true;
		if (target.getId() == R.id.i_btn_picker_top_start) {

			calculTime(TYPE_START, 1);
			displayTime();
		} else if (target.getId() == R.id.i_btn_picker_btm_start) {

			calculTime(TYPE_START, -1);
			displayTime();
		} else if (target.getId() == R.id.i_btn_picker_top_end) {

			calculTime(TYPE_END, 1);
			displayTime();
		} else if (target.getId() == R.id.i_btn_picker_btm_end) {
			calculTime(TYPE_END, -1);
			displayTime();
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Adds the step, then wraps: startHour 23 plus 1 gives 24 and becomes 0, and 0 minus 1 gives
	 * -1 and becomes 23. The wrap sets fixed values, so it gives the right result only for steps
	 * of one hour, which are the only steps used here.
	 */
	void calculTime(boolean type, int puls_hour) {
		if (type == TYPE_START) {
			startHour += puls_hour;
			if (startHour < 0)
				startHour = 23;
			if (startHour > 23)
				startHour = 0;

		} else {
			endHour += puls_hour;
			if (endHour < 0)
				endHour = 23;
			if (endHour > 23)
				endHour = 0;

		}
		// Every step marks the screen edited, even one that returns to the loaded hour.
		_checkSaveButtonEnable();
	}

	@Override
	public boolean onSavePressed() {
		saveMuteTime(false);
		return true;
	}

	@Override
	public boolean onClosePressed() {
		// Dialog 37676 is answered in handlePopupButtons, where the positive button closes without
		// saving.
		if (isEdited) {
			showDialog(
					AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle("",
							getString(R.string.m_account_did_not_save),
							2,
							37676));
		} else {
			closeActivity();
		}
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// Three outcomes: unsaved changes show dialog 37745, a completed save returns smodel with
		// RESULT_OK, and otherwise the result is RESULT_CANCELED.
		if (isEdited) {
			showDialog(
					AbstractCommonDialog.DID_NOTIFICATION,
					NotificationDialog.makeBundle(
							getString(R.string.l_save_and_close),
							getString(R.string.m_want_to_cancel_push),
							2, 37745));
		} else if (serverSaved) {
			intent.putExtra(BUNDLE_PUSH_DATA, smodel);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
		// This exit animation runs in every branch, including the one that only shows a dialog.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public boolean handlePopupButtons(View target, int popupId, Object data) {
		// Dialog 37745 is fully handled here: positive saves and finishes on success via
		// saveMuteTime(true), and any other button discards and finishes. Dialog 37676 falls
		// through to the superclass after an optional close.
		if (popupId == 37745) {
			if (target.getId() == R.id.i_btn_positive) {
				saveMuteTime(true);

			} else {
				setResult(RESULT_CANCELED);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}
			return true;
		} else if (popupId == 37676) {
			if (target.getId() == R.id.i_btn_positive) {
				closeActivity();
			}
		}
		return super.handlePopupButtons(target, popupId, data);
	}

	/**
	 * Sends the current hours to the server. smodel.data is updated before the request, so after a
	 * failure it still holds the unsent hours. The loading indicator is shown once the request is
	 * started and hidden in the callback on either outcome. Without a loaded smodel nothing is sent.
	 */
	public void saveMuteTime(boolean flag) {
		if (smodel == null || smodel.data == null)
			return;
		// Stored before the request so the callback knows whether to finish after success.
		isExit = flag;
		smodel.data.pushngstart = String.format("%02d:00", startHour);
		smodel.data.pushngend = String.format("%02d:00", endHour);
		SettingThread.updatePushNotice(smodel.data,
				new PocketColonyCompleteListener() {
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// setResult comes before finish so the caller receives smodel; the
								// state updates below still run after finish has been requested.
								if (result.success) {
									intent.putExtra(BUNDLE_PUSH_DATA, smodel);
									setResult(RESULT_OK, intent);
									if (isExit) {
										finish();
									}
									serverSaved = true;
									saveBtn.setEnabled(false);
									isEdited = false;
								} else {
									showDialog(
											AbstractCommonDialog.DID_NOTIFICATION,
											NotificationDialog
													.makeBundle(
															"",
															ErrorMessageUtil
																	.makeErrorMessage(result)));
								}
								showLoading(false, "");
							}
						});
					}
				});
		showLoading(true, "");
	}

	/**
	 * Steps one hour on each tick while a picker button is held: the background loop sleeps 100 ms
	 * and publishes progress until cancelled. Because onProgressUpdate runs on the UI thread, the
	 * hour changes and view updates happen there and not on the worker thread.
	 */
	public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {
		private static final int INTERVAL = 100;

		public ContinuouslyUp(boolean type, int puls_hour) {
			this.type = type;
			this.puls_hour = puls_hour;
		}

		boolean type = false;
		int puls_hour = 0;

		@Override
		protected Void doInBackground(Void... params) {

			// cancel(true) from a touch listener interrupts the sleep, which ends the loop through
			// InterruptedException; isCancelled covers a cancel that arrives between sleeps.
			while (!isCancelled()) {
				try {
					Thread.sleep(INTERVAL);
					publishProgress();
				} catch (InterruptedException e) {
					return null;
				}
			}

			return null;
		}

		/**
		 * One step per tick, so holding for one second after the long press moves the hour by
		 * about 10.
		 */
		protected void onProgressUpdate(Void... values) {
			calculTime(type, puls_hour);
			displayTime();
		}
	}

	/**
	 * Most recent long-press task; it is null until the first long press, which is why the touch
	 * listeners check it before cancelling.
	 */
	private ContinuouslyUp upper;

	@Override
	public void finalize() {

	}

	void showCompleteDialog() {
	}

	/**
	 * Any hour change enables Save and marks the screen edited, with no check against the loaded
	 * values.
	 */
	private void _checkSaveButtonEnable() {

		saveBtn.setEnabled(true);
		isEdited = true;
	}

	/**
	 * Scales row heights, margins, text sizes and the picker widgets from design units by
	 * mFactorSW; e.g. with mFactorSW 1.5 a row is 129 px high, a picker is 375 px wide, the middle
	 * field is 144 px and the arrow buttons are 115 px (77 × 1.5 = 115.5, truncated).
	 */
	void fitLayout(View resultLayout) {
		LayoutUtil.setHeight(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.ll_setting_time_start),
				(int) (mFactorSW * 86));

		LayoutUtil.setHeight(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.ll_setting_time_end),
				(int) (mFactorSW * 86));

		LayoutUtil.setHeight(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.ll_setting_time_end),
				(int) (mFactorSW * 86));

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.icn_line_2),
				(int) (mFactorSW * 30), -100000,
				-100000, -100000);

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.i_title_start),
				(int) (mFactorSW * 33), -100000,
				-100000, -100000);

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.i_title_end),
				(int) (mFactorSW * 33), -100000,
				-100000, -100000);

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.time_start),
				-100000, -100000,
				(int) (mFactorSW * 33), -100000);

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.time_end),
				-100000, -100000,
				(int) (mFactorSW * 33), -100000);

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.i_title_notice),
				(int) (mFactorSW * 33), (int) (mFactorSW * 15),
				(int) (mFactorSW * 33), -100000);

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.i_title_mid_start),
				-100000, (int) (mFactorSW * 3),
				-100000, (int) (mFactorSW * 7));

		LayoutUtil.setMargin(LayoutType.LINEAR,
				resultLayout.findViewById(R.id.i_title_mid_end),
				-100000, (int) (mFactorSW * 3),
				-100000, (int) (mFactorSW * 7));

		TextView ttv = (TextView) resultLayout.findViewById(R.id.i_title_start);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));
		ttv = (TextView) resultLayout.findViewById(R.id.time_start);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));
		ttv = (TextView) resultLayout.findViewById(R.id.i_title_end);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));
		ttv = (TextView) resultLayout.findViewById(R.id.time_end);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));

		ttv = (TextView) resultLayout.findViewById(R.id.i_title_notice);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));
		ttv = (TextView) resultLayout.findViewById(R.id.i_title_mid_start);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));
		ttv = (TextView) resultLayout.findViewById(R.id.i_title_mid_end);
		ttv.setTextSize(0, (int) (mFactorSW * FONT_SIZE));

		// Arrow buttons and the middle field share the same width and differ only in height.
		int tTopBtnHeight = (int) (mFactorSW * 77);
		int biggerBtnSize = (int) (mFactorSW * 250);

		int tMidHeight = (int) (mFactorSW * 96);
		EditText tEt = (EditText) resultLayout
				.findViewById(R.id.i_img_picker_mid_start);
		tEt.setTextSize(0, (int) (mFactorSW * 42));
		// The cast requires each picker widget's parent to be a LinearLayout; setLayoutParams is
		// called again so the new size takes effect.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tEt
				.getLayoutParams();
		lp.width = biggerBtnSize;
		lp.height = tMidHeight;
		tEt.setLayoutParams(lp);

		Button tBtn = (Button) resultLayout
				.findViewById(R.id.i_btn_picker_top_start);
		tBtn.setTextSize(0, (int) (mFactorSW * 42));
		lp = (LinearLayout.LayoutParams) tBtn.getLayoutParams();
		lp.width = biggerBtnSize;
		lp.height = tTopBtnHeight;
		tBtn.setLayoutParams(lp);

		tBtn = (Button) resultLayout.findViewById(R.id.i_btn_picker_btm_start);
		tBtn.setTextSize(0, (int) (mFactorSW * 42));
		lp = (LinearLayout.LayoutParams) tBtn.getLayoutParams();
		lp.width = biggerBtnSize;
		lp.height = tTopBtnHeight;
		tBtn.setLayoutParams(lp);

		tEt = (EditText) resultLayout.findViewById(R.id.i_img_picker_mid_end);
		tEt.setTextSize(0, (int) (mFactorSW * 42));
		lp = (LinearLayout.LayoutParams) tEt.getLayoutParams();
		lp.width = biggerBtnSize;
		lp.height = tMidHeight;
		tEt.setLayoutParams(lp);

		tBtn = (Button) resultLayout.findViewById(R.id.i_btn_picker_top_end);
		tBtn.setTextSize(0, (int) (mFactorSW * 42));
		lp = (LinearLayout.LayoutParams) tBtn.getLayoutParams();
		lp.width = biggerBtnSize;
		lp.height = tTopBtnHeight;
		tBtn.setLayoutParams(lp);

		tBtn = (Button) resultLayout.findViewById(R.id.i_btn_picker_btm_end);
		tBtn.setTextSize(0, (int) (mFactorSW * 42));
		lp = (LinearLayout.LayoutParams) tBtn.getLayoutParams();
		lp.width = biggerBtnSize;
		lp.height = tTopBtnHeight;
		tBtn.setLayoutParams(lp);
	}
}
