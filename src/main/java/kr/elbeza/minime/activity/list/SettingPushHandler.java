/*
 * Shows the push notification settings as a list of checkboxes loaded from the server, plus a
 * footer row that opens another settings list. initList sizes the footer made by getFooter, adds
 * the footer row and starts _fetchPushInformation. A successful fetch stores the model and only
 * then attaches SettingPushListAdapter, so the rows always render from a loaded model. Each
 * checkbox click writes into model.data, sends the whole data object to the server, and flips the
 * value back if the update fails. The model is passed to the footer's screen by intent and
 * replaced by the copy that screen returns.
 */
package kr.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

public class SettingPushHandler extends AbstractBaseListUIHandler
{
	/**
	 * Set only by a successful fetch or by the result of the footer screen; adapter rows and click
	 * handlers read this field when they run, so replacing it redirects later reads and writes.
	 */
	private SettingM.PushNoticeResultData	model;
	private FrameLayout						footer;
	/**
	 * Row titles from a string array; its length is the row count, while the row-to-field mapping
	 * in getView covers positions 0 to 11.
	 */
	private String[]						arrlist;

	/**
	 * Scratch layout objects filled by fitListFooterdLayout; no other method reads them.
	 */
	private FrameLayout.LayoutParams		fllp;
	private LinearLayout					ll;
	private LinearLayout.LayoutParams		lllp;

	private ListView						lvlist;

	@Override
	public View getFooter()
	{
		// initList sets this view's height, so getFooter has to run before initList or that call
		// gets a null footer.
		footer = new FrameLayout(getActivity());
		return footer;
	}

	@Override
	public void finalize()
	{}

	@Override
	public Bitmap getTitleBitmap()
	{
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_push);
	}

	@Override
	public View getBottom()
	{
		return null;
	}

	@Override
	public View getHeader()
	{
		return null;
	}

	@Override
	public View getTop()
	{
		return null;
	}

	@Override
	public View getBody(View v)
	{
		// Wraps the supplied list view in a full-size FrameLayout with zero margins and plays the
		// forward slide animation.
		setBackgroundColor(0xfff2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		SettingPushHandler.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		final FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		blp.setMargins(0, 0, 0, 0);
		FrameLayout layout = new FrameLayout(getActivity());
		layout.addView(v, blp);
		return layout;
	}

	@Override
	public void initList(ListView lv, Bundle addbündle)
	{
		// Height is 20 scaled by mFactorSW and truncated, e.g. a factor of 1.5 gives 30 px.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, footer, (int) (mFactorSW * 20.));
		arrlist = getResources().getStringArray(R.array.a_setting_push);
		lvlist = lv;
		// The footer row is inflated without a parent, then resized by fitListFooterdLayout before
		// it is added to the list.
		View footerView = fitListFooterdLayout(LayoutInflater.from(getBaseContext()).inflate(R.layout.itm_setting_push_footer, null));
		footerView.findViewById(R.id.i_lay).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the mute list screen with the current model; 37744 is the request code
				// that onActivityResult checks before taking a model back.
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_PUSH_MUTE);
				intent.putExtra("ba_result", true);
				intent.putExtra("pushdata", model);
				startActivityForResult(intent, 37744);
			}
		});
		lvlist.addFooterView(footerView);
		// List rows appear only once this fetch succeeds, because the adapter is attached inside
		// its callback.
		_fetchPushInformation();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id)
	{
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actid, Object... args)
	{
	}

	@Override
	public boolean handleButtons(final View view)
	{
		return false;
	}

	/****************************************************************
	 * Push通知設定をサーバーから取得してmodelに保持する
	 ****************************************************************/
	private void _fetchPushInformation()
	{
		SettingThread.pushNotice(new PocketColonyCompleteListener()
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// On failure no adapter is attached and model keeps its previous value;
						// only an error dialog is shown.
						if (result.success)
						{
							model = (SettingM.PushNoticeResultData) result.getResultData();
							// getView reads model.data directly, so the adapter is attached only
							// on this success path, after model is assigned.
							lvlist.setAdapter(new SettingPushListAdapter(getActivity()));
							
							// The p07 value is copied to its boolean preference on every
							// successful fetch; the p13 preference is written only when its row is
							// toggled.
							if(null != model && null != model.data)
							{
								// コロニアン情報閲覧に関する項目、ON/OFFの結果値を記憶。
								if(model.data.p07)
								{
									ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
								}
								else
								{
									ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
								}
							}
						}
						else
						{
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						showLoading(false, "");
					}
				});
			}
		});
		// The spinner is shown once the request is started; both branches of the callback hide it.
		showLoading(true, "");
	}

	/****************************************************************
	 * Push通知情報List表示Adapter。 各項目のviewをinflateし、
	 * 通知設定のON/OFFを反映して返す。
	 ****************************************************************/
	public class SettingPushListAdapter extends BaseAdapter
	{
		private LayoutInflater	inflater;

		public SettingPushListAdapter(Activity act)
		{
			inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// One row per title in arrlist, independent of how many flags model.data holds.
			return arrlist.length;
		}

		@Override
		public String getItem(int position)
		{
			return arrlist[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Recycled row views are reused, so every visual property set below must be set on
			// each call, not only on inflate.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.itm_setting_push, parent, false);
			}
			// Row height is 86 scaled, e.g. a factor of 2.0 gives 172 px.
			LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.fr_setting_push), (int) (mFactorSW * 86.));
			// Rows after the first get their top divider offset by 30 scaled units; the second
			// argument is passed as -100000 unchanged.
			if (position > 0)
				LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.icn_line_push), (int) (mFactorSW * 30.), -100000);

			TextView tv = (TextView) convertView.findViewById(R.id.i_title_push);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 25.));
			tv.setPadding((int) (mFactorSW * 33.), 0, 0, 0);
			((TextView) convertView.findViewById(R.id.i_title_push)).setText(getItem(position));

			final CheckBox cbnoti = (CheckBox) convertView.findViewById(R.id.i_chk_push);
			// The bottom divider is hidden for every row and shown again only for position 11, so
			// a recycled view from the last row does not keep it.
			convertView.findViewById(R.id.icn_line_push_bottom).setVisibility(View.GONE);
			// Positions 0-4 map to p01-p05, 5 to p07, 6 to p08 and 7-11 to p10-p14; p06 and p09
			// have no row, and positions above 11 keep whatever check state the view already had.
			switch (position)
			{
			case 0:
				if (model.data.p01)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 1:
				if (model.data.p02)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 2:
				if (model.data.p03)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 3:
				if (model.data.p04)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 4:
				if (model.data.p05)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 5:
				if (model.data.p07)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 6:
				if (model.data.p08)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 7:
				if (model.data.p10)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 8:
				if (model.data.p11)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 9:
				if (model.data.p12)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 10:
				if (model.data.p13)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				break;
			case 11:
				if (model.data.p14)
				{
					cbnoti.setChecked(true);
				}
				else
				{
					cbnoti.setChecked(false);
				}
				convertView.findViewById(R.id.icn_line_push_bottom).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// The listener is replaced on every getView so a recycled checkbox reports its current
			// position; by the time onClick runs the CheckBox has already toggled, so isChecked is
			// the new value.
			cbnoti.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					switch (position)
					{
					case 0:
						model.data.p01 = cbnoti.isChecked();
						break;
					case 1:
						model.data.p02 = cbnoti.isChecked();
						break;
					case 2:
						model.data.p03 = cbnoti.isChecked();
						break;
					case 3:
						model.data.p04 = cbnoti.isChecked();
						break;
					case 4:
						model.data.p05 = cbnoti.isChecked();
						break;
					case 5:
						// Like the fetch path, the p07 row keeps its preference in step with the
						// flag the user just chose.
						model.data.p07 = cbnoti.isChecked();

						// コロニアン情報閲覧に関する項目、ON/OFFの結果値を記憶。
						if(model.data.p07)
						{
							ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
						}
						else
						{
							ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
						}
						break;
					case 6:
						model.data.p08 = cbnoti.isChecked();
						break;
					case 7:
						model.data.p10 = cbnoti.isChecked();
						break;
					case 8:
						model.data.p11 = cbnoti.isChecked();
						break;
					case 9:
						model.data.p12 = cbnoti.isChecked();
						break;
					case 10:
						// Only the p13 row also records its new state in the galaxy tree
						// preference.
						model.data.p13 = cbnoti.isChecked();
						
						// ギャラクシーツリーPush通知設定をSharedPreferenceに記憶。
						if(model.data.p13)
						{
							ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", true);
						}
						else
						{
							ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", false);
						}
						break;
					case 11:
						model.data.p14 = cbnoti.isChecked();
						break;
					default:
						break;
					}

					// The whole data object is sent, not just the changed flag, and model.data
					// already holds the new value before the server answers.
					SettingThread.updatePushNotice(model.data,new PocketColonyCompleteListener()
					{
						@Override
						public void onCompleteAction(final JsonResultModel result) {runOnUiThread(new Runnable(){
								@Override public void run(){
									// 更新失敗時はチェック状態を元に戻す
									if(!result.success)
									{
										// model.data already holds the clicked value, so flipping
										// it restores the value from before the click; the
										// checkbox and stored flags follow model.data.
										switch (position)
										{
										case 0:
											model.data.p01 = !model.data.p01;
											cbnoti.setChecked(model.data.p01);
											break;
										case 1:
											model.data.p02 = !model.data.p02;
											cbnoti.setChecked(model.data.p02);
											break;
										case 2:
											model.data.p03 = !model.data.p03;
											cbnoti.setChecked(model.data.p03);
											break;
										case 3:
											model.data.p04 = !model.data.p04;
											cbnoti.setChecked(model.data.p04);
											break;
										case 4:
											model.data.p05 = !model.data.p05;
											cbnoti.setChecked(model.data.p05);
											break;
										case 5:
											model.data.p07 = !model.data.p07;
											cbnoti.setChecked(model.data.p07);
											ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", model.data.p07);
											break;
										case 6:
											model.data.p08 = !model.data.p08;
											cbnoti.setChecked(model.data.p08);
											break;
										case 7:
											model.data.p10 = !model.data.p10;
											cbnoti.setChecked(model.data.p10);
											break;
										case 8:
											model.data.p11 = !model.data.p11;
											cbnoti.setChecked(model.data.p11);
											break;
										case 9:
											model.data.p12 = !model.data.p12;
											cbnoti.setChecked(model.data.p12);
											break;
										case 10:
											model.data.p13 = !model.data.p13;
											cbnoti.setChecked(model.data.p13);
											ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", model.data.p13);
											break;
										case 11:
											model.data.p14 = !model.data.p14;
											cbnoti.setChecked(model.data.p14);
											break;
										default: break;
										}
									}
									showLoading(false, "");
								}
							});
						}
					});
					// The spinner stays up while the update is pending; the callback hides it on
					// success and on failure.
					showLoading(true, "");
				}
			});
			return convertView;
		}
	}

	/****************************************************************
	 * Layoutを位置調整して返すようにする
	 ****************************************************************/
	View fitListFooterdLayout(View v)
	{
		// Spacer above the footer row is 70 scaled and the row itself 86 scaled, the same height
		// as the list rows.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, v.findViewById(R.id.icn_line_blank), (int) (mFactorSW * 70.));
		ll = (LinearLayout) v.findViewById(R.id.i_lay);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (mFactorSW * 86.);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(lllp);
		ImageView iv = (ImageView) v.findViewById(R.id.btn_yazirushi_setting);
		iv.setVisibility(View.VISIBLE);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		// The arrow icon is 16 by 25 scaled with a 30 scaled right margin, e.g. a factor of 1.5
		// gives 24 by 37 px after truncation.
		fllp.width = (int) (mFactorSW * 16.);
		fllp.height = (int) (mFactorSW * 25.);
		fllp.setMargins(0, 0, (int) (mFactorSW * 30.), 0);
		iv.setLayoutParams(fllp);
		TextView tv = (TextView) v.findViewById(R.id.title_setting);
		tv.setText(R.string.l_rest_mode);
		LinearLayout.LayoutParams tvlp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// Title text gets the same 33 scaled left inset and 25 scaled size as the list row titles.
		tvlp.setMargins((int) (mFactorSW * 33.), (int) (mFactorSW * 28.), 0, 0);
		tv.setLayoutParams(tvlp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 25.));
		return v;
	}

	@Override
	public boolean onBackPressed()
	{
		// Finishes first, then plays the reverse slide; returning true marks the back press as
		// handled.
		finish();
		SettingPushHandler.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}
	
	// 多重プッシュ通知停止リストから帰ってきた場合に処理する。
	@Override
	public boolean onActivityResult(int inRequestCode, int inResultCode, Intent inData)
	{
		// Only an OK result for request 37744 with data replaces model; the list is not rebuilt
		// here, but later getView calls and clicks read the new object.
		if (Activity.RESULT_OK == inResultCode && 37744 == inRequestCode && null != inData)
		{
			model = (SettingM.PushNoticeResultData)inData.getSerializableExtra("pushdata");
		}
		
		// Every result, handled or not, is still passed on to the base class.
		return super.onActivityResult(inRequestCode, inResultCode, inData);
	}
}
