/*
 * Builds the ping-pong settings screen: one protection toggle, push toggles for follows, comments
 * and repings, and a pair of follow/all check boxes under each of the comment and reping toggles.
 * getBody inflates the layout and passes each row through _initView, which gives its button a
 * unique id, scales its size by mFactorSW and attaches the shared change listener.
 * notifyDataSetChanged loads the saved settings into mPingPongSettingM and sets the widgets from
 * it. After that, each widget change is written into that model and the whole model is sent back
 * through _setPingpongSettingInfo. Each check-box pair acts like a radio group over the option
 * strings "F" and "A".
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.LayoutUtil.LayoutType;

/**
 * 설정 > 푸시 받기 핸들러
 */
public class SettingPingPongHandler extends AbstractBaseListUIHandler {
	/**
	 * Base row height, multiplied by mFactorSW wherever it is applied; with a factor of 1.5 a row
	 * is 129 px and each two-row option block is 258 px.
	 */
	private final int itemHeight = 86;

	/**
	 * Runtime ids given to the row buttons: the toggles get 256, 272, 288 and 304, spaced 16 apart
	 * so each toggle's check boxes can take the next ids (289 and 290 for comments, 305 and 306
	 * for repings) without colliding. The listener switches on these ids, so they must stay
	 * distinct.
	 */
	private final int ID_TOGGLE_PROTECT = 256;
	private final int ID_TOGGLE_FOLLOW = ID_TOGGLE_PROTECT + 16;
	private final int ID_TOGGLE_COMMENT = ID_TOGGLE_FOLLOW + 16;
	private final int ID_TOGGLE_REPING = ID_TOGGLE_COMMENT + 16;
	private final int ID_CHECK_COMMENT_FOLLOW = ID_TOGGLE_COMMENT + 1;
	private final int ID_CHECK_COMMENT_ALL = ID_TOGGLE_COMMENT + 2;
	private final int ID_CHECK_REPING_FOLLOW = ID_TOGGLE_REPING + 1;
	private final int ID_CHECK_REPING_ALL = ID_TOGGLE_REPING + 2;

	/**
	 * Settings from the last successful load; null until then, and the only copy that the listener
	 * edits and sends.
	 */
	private SettingM.PingPongSettingResultData mPingPongSettingM;

	/**
	 * Root of the inflated layout, kept so the listener and the load callback can find buttons by
	 * the ids assigned in _initView.
	 */
	private FrameLayout body;

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	/**
	 * The footer is an empty frame, while top, header and bottom return null.
	 */
	@Override
	public View getFooter() {
		return new FrameLayout(getActivity());
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(),
				R.drawable.title_pingpong);
	}

	@Override
	public View getBody(View _convertView) {
		// 백그라운드 설정.
		setBackgroundColor(-855310);

		// 백버튼.
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		// Swipe Left animation
		overridePendingTransition(
				R.anim.slide_in_right, R.anim.slide_out_left);

		// Every row includes the same inner layout, so buttons and titles share ids until
		// _initView renames each button.
		body = (FrameLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.bdy_setting_pingpong, null);

		FrameLayout vg_protect = (FrameLayout) body
				.findViewById(R.id.pingpong_protect);
		FrameLayout vg_follow = (FrameLayout) body
				.findViewById(R.id.pingpong_follow);

		FrameLayout vg_comment = (FrameLayout) body
				.findViewById(R.id.pingpong_comment);
		FrameLayout vg_comment_follow = (FrameLayout) body
				.findViewById(R.id.pingpong_comment_follow);
		FrameLayout vg_comment_all = (FrameLayout) body
				.findViewById(R.id.pingpong_comment_all);

		FrameLayout vg_reping = (FrameLayout) body
				.findViewById(R.id.pingpong_reping);
		FrameLayout vg_reping_follow = (FrameLayout) body
				.findViewById(R.id.pingpong_reping_follow);
		FrameLayout vg_reping_all = (FrameLayout) body
				.findViewById(R.id.pingpong_reping_all);

		_initView(vg_protect, R.id.i_toggle_btn, ID_TOGGLE_PROTECT,
				R.id.i_title_toggle, R.string.l_setting_pingpong_protect);

		// The push section heading is a plain text row, sized and padded like the row titles but
		// with no button.
		TextView title_push = (TextView) body
				.findViewById(R.id.pingpong_title_push);
		title_push.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (mFactorSW * 25));
		title_push
				.setPadding((int) (mFactorSW * 33), 0, 0, 0);
		LayoutUtil.setHeight(LayoutType.LINEAR, title_push,
				(int) (mFactorSW * itemHeight));
		title_push.setText(R.string.l_setting_pingpong_push);

		_initView(vg_follow, R.id.i_toggle_btn, ID_TOGGLE_FOLLOW,
				R.id.i_title_toggle, R.string.l_setting_pingpong_follow);

		_initView(vg_comment, R.id.i_toggle_btn, ID_TOGGLE_COMMENT,
				R.id.i_title_toggle, R.string.l_setting_pingpong_comment_push);
		// The option block holds two check-box rows, so it is twice a row's height.
		LayoutUtil.setHeight(LayoutType.LINEAR,
				body.findViewById(R.id.pingpong_comment_opt),
				(int) (mFactorSW * itemHeight * 2));
		_initView(vg_comment_follow, R.id.i_chk_push, ID_CHECK_COMMENT_FOLLOW,
				R.id.i_title_push,
				R.string.l_setting_pingpong_comment_opt_follow);
		_initView(vg_comment_all, R.id.i_chk_push, ID_CHECK_COMMENT_ALL,
				R.id.i_title_push, R.string.l_setting_pingpong_comment_opt_all);

		_initView(vg_reping, R.id.i_toggle_btn, ID_TOGGLE_REPING,
				R.id.i_title_toggle, R.string.l_setting_pingpong_reping_push);
		LayoutUtil.setHeight(LayoutType.LINEAR,
				body.findViewById(R.id.pingpong_reping_opt),
				(int) (mFactorSW * itemHeight * 2));
		_initView(vg_reping_follow, R.id.i_chk_push, ID_CHECK_REPING_FOLLOW,
				R.id.i_title_push, R.string.l_setting_pingpong_reping_opt_follow);
		_initView(vg_reping_all, R.id.i_chk_push, ID_CHECK_REPING_ALL,
				R.id.i_title_push, R.string.l_setting_pingpong_reping_opt_all);

		return body;
	}

	/**
	 * _refId picks the row kind: R.id.i_toggle_btn for toggle rows, R.id.i_chk_push for check-box
	 * rows. The button found by _refId is renamed to _id, so this must run once per row, before
	 * anything looks the button up by _id.
	 */
	private void _initView(FrameLayout _vg, int _refId, int _id, int _txtId,
			int _res) {
		_vg.findViewById(_refId).setId(_id);

		LayoutUtil.setHeight(LayoutType.LINEAR, _vg,
				(int) (mFactorSW * itemHeight));
		// The inner frame to size depends on the row kind.
		LayoutUtil.setHeight(
				LayoutType.FRAME,
				_vg.findViewById(_refId == R.id.i_toggle_btn ? R.id.fr_setting_toggle
						: R.id.fr_setting_push),
				(int) (mFactorSW * itemHeight));

		TextView txt = (TextView) _vg.findViewById(_txtId);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (mFactorSW * 25));
		txt.setPadding((int) (mFactorSW * 33), 0, 0, 0);
		txt.setText(_res);

		// Only reping rows change their divider lines: the reping toggle and the reping all row
		// show a bottom line, and the reping follow row hides its line.
		if (_id == ID_TOGGLE_REPING) {
			_vg.findViewById(R.id.icn_line_toggle_bottom).setVisibility(
					View.VISIBLE);
		}

		if (_id == ID_CHECK_REPING_FOLLOW) {
			_vg.findViewById(R.id.icn_line_push).setVisibility(View.GONE);
		}

		if (_id == ID_CHECK_REPING_ALL) {
			_vg.findViewById(R.id.icn_line_push_bottom).setVisibility(
					View.VISIBLE);
		}

		// Check-box rows are indented three times the toggle indent (99 px at a factor of 1),
		// replacing the padding set above, and the check box gets a scaled margin of 60.
		if (_refId == R.id.i_chk_push) {
			txt.setPadding((int) (mFactorSW * 33 * 3), 0, 0, 0);
			LayoutUtil.setMargin(LayoutType.FRAME,
					_vg.findViewById(_id), -100000, -100000,
					(int) (mFactorSW * 60), -100000);
		}

		// In the two "all" rows the push line is moved to a scaled position of 96.
		if (_id == ID_CHECK_COMMENT_ALL || _id == ID_CHECK_REPING_ALL) {
			LayoutUtil
					.setPosition(LayoutType.FRAME,
							_vg.findViewById(R.id.icn_line_push),
							(int) (mFactorSW * 96), -100000);
		}

		// Toggles and check boxes are cast to their own types before the same listener is
		// attached.
		_setOnCheckedChangeListener(_vg, _id, _refId == R.id.i_toggle_btn);

	}

	private void _setOnCheckedChangeListener(FrameLayout _vg, int _id,
			boolean _isToggle) {
		if (_isToggle) {
			((ToggleButton) _vg.findViewById(_id))
					.setOnCheckedChangeListener(mOnCheckedChangeListener);
		} else {
			((CheckBox) _vg.findViewById(_id))
					.setOnCheckedChangeListener(mOnCheckedChangeListener);
		}
	}

	/**
	 * Shared by all eight buttons; it runs for user taps and for setChecked calls that change a
	 * button's state, including those made inside this listener and in the load callback.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			DebugManager.printLog(getClass().getSimpleName(), String.format(
					"clicked button = %b", isChecked));
			// Changes made before a successful load are ignored and not sent.
			if (mPingPongSettingM == null) {
				return;
			}
			switch (buttonView.getId()) {
			case ID_TOGGLE_PROTECT:
				mPingPongSettingM.data.isPingPong = isChecked;
				break;
			case ID_TOGGLE_FOLLOW:
				mPingPongSettingM.data.isFollowPush = isChecked;
				break;
			case ID_TOGGLE_COMMENT:
				mPingPongSettingM.data.isCommentPush = isChecked;
				// The comment options are shown only while comment push is on; the reping case
				// below does the same for its options.
				body.findViewById(R.id.pingpong_comment_opt).setVisibility(
						isChecked ? View.VISIBLE : View.GONE);
				break;
			case ID_CHECK_COMMENT_FOLLOW:
				// keep the current option checked; nothing is sent
				if (mPingPongSettingM.data.commentOption.equals("F")) {
					((CheckBox) body.findViewById(ID_CHECK_COMMENT_FOLLOW))
							.setChecked(true);
					((CheckBox) body.findViewById(ID_CHECK_COMMENT_ALL))
							.setChecked(false);
					return;
				} else {
					// Otherwise the option takes this box's value and the partner box is set to
					// the opposite. Example: with option "A", checking follow sets "F" and
					// unchecks all; that unchecking runs this listener again for the all box,
					// whose option is no longer "A", so it writes "F" again and its
					// setChecked(true) on follow changes nothing.
					mPingPongSettingM.data.commentOption = isChecked ? "F"
							: "A";
					((CheckBox) body.findViewById(ID_CHECK_COMMENT_ALL))
							.setChecked(!isChecked);
				}
				break;
			case ID_CHECK_COMMENT_ALL:
				// Mirror of the follow case with "F" and "A" swapped; a tap on the already chosen
				// all box keeps it checked and returns early.
				if (mPingPongSettingM.data.commentOption.equals("A")) {
					((CheckBox) body.findViewById(ID_CHECK_COMMENT_FOLLOW))
							.setChecked(false);
					((CheckBox) body.findViewById(ID_CHECK_COMMENT_ALL))
							.setChecked(true);
					return;
				} else {
					mPingPongSettingM.data.commentOption = isChecked ? "A"
							: "F";
					((CheckBox) body.findViewById(ID_CHECK_COMMENT_FOLLOW))
							.setChecked(!isChecked);
				}
				break;
			case ID_TOGGLE_REPING:
				mPingPongSettingM.data.isRepingPush = isChecked;
				body.findViewById(R.id.pingpong_reping_opt).setVisibility(
						isChecked ? View.VISIBLE : View.GONE);
				break;
			case ID_CHECK_REPING_FOLLOW:
				// The reping pair follows the same rules as the comment pair, on repingOption.
				if (mPingPongSettingM.data.repingOption.equals("F")) {
					((CheckBox) body.findViewById(ID_CHECK_REPING_FOLLOW))
							.setChecked(true);
					((CheckBox) body.findViewById(ID_CHECK_REPING_ALL))
							.setChecked(false);
					return;
				} else {
					mPingPongSettingM.data.repingOption = isChecked ? "F"
							: "A";
					((CheckBox) body.findViewById(ID_CHECK_REPING_ALL))
							.setChecked(!isChecked);
				}
				break;
			case ID_CHECK_REPING_ALL:
				if (mPingPongSettingM.data.repingOption.equals("A")) {
					((CheckBox) body.findViewById(ID_CHECK_REPING_FOLLOW))
							.setChecked(false);
					((CheckBox) body.findViewById(ID_CHECK_REPING_ALL))
							.setChecked(true);
					return;
				} else {
					mPingPongSettingM.data.repingOption = isChecked ? "A"
							: "F";
					((CheckBox) body.findViewById(ID_CHECK_REPING_FOLLOW))
							.setChecked(!isChecked);
				}
				break;
			}

			// Reached by every case that does not return early, so each accepted change sends the
			// whole model.
			_setPingpongSettingInfo();
		}
	};

	@Override
	public boolean handleButtons(View _convertView) {
		return false;
	}

	@Override
	public void initList(ListView view, Bundle savedInstanceState) {
		// Only sets the enter animation; the list view is not touched here.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void notifyDataSetChanged() {
		// Each refresh fetches the settings again and resets the widgets from them.
		_getPingpongSettingInfo();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onBackPressed() {
		// Closes the screen with the reverse slide and returns true to mark the back press as
		// handled.
		finish();
		overridePendingTransition(
				android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID _actionId, Object... _params) {
	}

	private void _getPingpongSettingInfo() {
		// Captured now so the callback can tell whether an activity existed when the request
		// began; if none did, the result is dropped.
		final Activity activity = getActivity();

		SettingThread.getPingpongSetting(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				if (activity != null) {
					// Widget updates are posted to the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");

							if (result.success) {
								// The model is assigned before the widgets are set, so any
								// setChecked call that changes a widget's state passes the
								// listener's null check and runs its case.
								mPingPongSettingM = (SettingM.PingPongSettingResultData) result
										.getResultData();

								DebugManager.printObject(mPingPongSettingM,
										"pingpong setting result");
								((ToggleButton) body
										.findViewById(ID_TOGGLE_PROTECT))
										.setChecked(mPingPongSettingM.data.isPingPong);
								((ToggleButton) body
										.findViewById(ID_TOGGLE_FOLLOW))
										.setChecked(mPingPongSettingM.data.isFollowPush);
								((ToggleButton) body
										.findViewById(ID_TOGGLE_COMMENT))
										.setChecked(mPingPongSettingM.data.isCommentPush);
								((CheckBox) body
										.findViewById(ID_CHECK_COMMENT_FOLLOW))
										.setChecked(mPingPongSettingM.data.commentOption
												.equals("F"));
								((CheckBox) body
										.findViewById(ID_CHECK_COMMENT_ALL))
										.setChecked(mPingPongSettingM.data.commentOption
												.equals("A"));
								// Option block visibility follows the loaded push flags, the same
								// rule the listener applies.
								body.findViewById(R.id.pingpong_comment_opt)
										.setVisibility(
												mPingPongSettingM.data.isCommentPush ? View.VISIBLE
														: View.GONE);
								((ToggleButton) body
										.findViewById(ID_TOGGLE_REPING))
										.setChecked(mPingPongSettingM.data.isRepingPush);
								((CheckBox) body
										.findViewById(ID_CHECK_REPING_FOLLOW))
										.setChecked(mPingPongSettingM.data.repingOption
												.equals("F"));
								((CheckBox) body
										.findViewById(ID_CHECK_REPING_ALL))
										.setChecked(mPingPongSettingM.data.repingOption
												.equals("A"));
								body.findViewById(R.id.pingpong_reping_opt)
										.setVisibility(
												mPingPongSettingM.data.isRepingPush ? View.VISIBLE
														: View.GONE);

							} else {
								// On failure the server message is shown and the previous model,
								// null on a first load, is kept.
								Toast.makeText(getActivity(),
										result.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}
		});

		// The spinner is shown after the request is started; the callback hides it.
		showLoading(true, "");
	}

	private void _setPingpongSettingInfo() {
		// Sends the whole current model; callers must hold a loaded model, since
		// mPingPongSettingM.data is read here.
		SettingThread.setPingpongSetting(mPingPongSettingM.data,
				new PocketColonyCompleteListener() {

					@Override
					public void onCompleteAction(JsonResultModel result) {
						DebugManager.printObject(result,
								"setPingpongSetting is completed");
						// Only logs the reply and hides the spinner; the screen is not updated
						// from it.
						showLoading(false, "");
					}
				});

		showLoading(true, "");
	}

	@Override
	public void finalize() {
	}
}
