/*
 * Shows a one-row settings screen whose checkbox switches the advertise option held in the startup
 * pocketTvSet. initList sizes the footer that getFooter created, keeps the list view and binds the
 * adapter to the startup pocketTvSet, so getFooter must run before initList. A checkbox click
 * writes the new value to the flag, a stored preference, the director's copy and the native side
 * through JNIInterface.set, then sends it with SettingThread; if the server rejects it, all four
 * are flipped back. Back press finishes with a reverse slide.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.service.startup.pocketTvSet;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

public class SettingAdvertiseHandler extends AbstractBaseListUIHandler{
	private FrameLayout footer;
	private pocketTvSet tvSet;
	private ListView lvlist;
	public SettingAdvertiseHandler() {

	}

	@Override
	public View getFooter() {
		footer = new FrameLayout(getActivity());
		return footer;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_adver_set);
	}

	@Override
	public View getBody(View view) {
		// Sets the grey background, shows the header back button and plays the slide-in animation
		// when the body is built.
		setBackgroundColor(0xFFF2F2F2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		params.setMargins(0, 0, 0, 0);
		FrameLayout layout = new FrameLayout(this.getActivity());
		layout.addView(view, params);

		return layout;
	}

	@Override
	public void initList(ListView lvList, Bundle saveBundle) {
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, footer, (int)(20 * mFactorSW));
		this.lvlist = lvList;
		LayoutInflater.from(this.getBaseContext()).inflate(R.layout.itm_setting_push_footer, null);
		fetchAdvertiseOptionSetting();
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public boolean handleButtons(View v) {

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
		return super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Single-row adapter whose only row carries the advertise checkbox; getItem returns the same
	 * label for any position.
	 */
	public class SettingPushListAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public SettingPushListAdapter(Activity activity){

			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return 1;
		}
		@Override
		public String getItem(int position) {
			return "광고 설정";
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				convertView = inflater.inflate(R.layout.itm_setting_push, parent, false);
			}
			// Row height is 86 scaled units, with the title text sized and indented by the same
			// factor.
			LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.fr_setting_push), (int)(86 * mFactorSW));
			if(position > 0) LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.icn_line_push), (int)(30 * mFactorSW), -100000);

			TextView optionName = (TextView)convertView.findViewById(R.id.i_title_push);
			optionName.setTextSize(0, (int)(25 * mFactorSW));
			optionName.setPadding((int)(33 * mFactorSW), 0, 0, 0);
			((TextView)convertView.findViewById(R.id.i_title_push)).setText(getItem(position));
			final CheckBox cbnoti = (CheckBox)convertView.findViewById(R.id.i_chk_push);
			if(position == 0){
				// The checkbox is set from tvSet each time the row is bound, so a recycled row
				// shows the current value.
				cbnoti.setChecked(tvSet.isPocketTv ? true : false);
			}
			cbnoti.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(position == 0){
						// The checkbox has already toggled when onClick runs, so isChecked is the
						// new value the user chose.
						tvSet.isPocketTv = cbnoti.isChecked() ? true : false;
						if(tvSet.isPocketTv){
							ResourcesUtil.saveBoolPreference("advertise_option_on_off", true);
							PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv = true;
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), "{\"data\":{\"pocketTvSet\":{\"isPocketTv\":true}}}");
						}else{
							ResourcesUtil.saveBoolPreference("advertise_option_on_off", false);
							PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv = false;
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), "{\"data\":{\"pocketTvSet\":{\"isPocketTv\":false}}}");
						}
					}
					// Sends the updated tvSet to the server; the callback either keeps the change
					// or reverts it.
					SettingThread.adverticeSetting(tvSet, new PocketColonyCompleteListener() {
						@Override
						public void onCompleteAction(final JsonResultModel result) {
							SettingAdvertiseHandler.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// On failure the flag set on click is flipped back, and the
									// checkbox, preference and native value are restored to match.
									if(result.success == false){
										if(position == 0){
											// Example: the user checks the box (true), the server
											// fails, so the flag returns to false, the box
											// unchecks and false is written back everywhere.
											tvSet.isPocketTv = !tvSet.isPocketTv;
											cbnoti.setChecked(tvSet.isPocketTv);
											ResourcesUtil.saveBoolPreference("advertise_option_on_off", tvSet.isPocketTv);
											PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet.isPocketTv = tvSet.isPocketTv;
											JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_POCKET_TV_INFO.value(), tvSet.isPocketTv ? "{\"data\":{\"pocketTvSet\":{\"isPocketTv\":true}}}" : "{\"data\":{\"pocketTvSet\":{\"isPocketTv\":false}}}");
										}
									}
									SettingAdvertiseHandler.this.showLoading(false, "");
								}
							});
						}
					});
					// Shows loading after the request has started; it is hidden in the callback
					// whatever the result.
					SettingAdvertiseHandler.this.showLoading(true, "");
				}
			});

			return convertView;
		}
	}

	private void fetchAdvertiseOptionSetting(){
		// tvSet must be taken from the startup auth before the adapter is set, because getView
		// reads it.
		this.tvSet = PocketColonyDirector.getInstance().getStartUpAuth().pocketTvSet;
		lvlist.setAdapter(new SettingPushListAdapter(getActivity()));
	}

	@Override
	public boolean onBackPressed() {
		// Finishes with the reverse slide of the one used in getBody and returns true to mark the
		// back press as handled.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		return true;
	}

	@Override
	public void finalize() {
	}
}
