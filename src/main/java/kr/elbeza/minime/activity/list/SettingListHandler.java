/*
 * Builds the settings menu screen. initList loads the row titles from one of two string arrays,
 * chosen by the shop-rental flag. SettingItemAdapter turns each title into a styled row:
 * empty-string titles become grey separator rows, and the Facebook-option and event-code rows
 * shrink to zero height when their conditions fail. onItemClick maps the tapped position to a
 * screen, a dialog or an action, shifting positions after the notification row by one in rental
 * mode before matching. The clear-cache confirmation is answered in handlePopupButtons, which
 * matches it through the dialog id 37685.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.InquiryActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.RscDownloadUtil;

public class SettingListHandler extends AbstractBaseListUIHandler {
	public final static double FONT_RATE = 0.039;

	public final static String INIT_CONFIG_SCREEN = "init";
	
	/**
	 * Row titles shown by the adapter; while null the adapter reports zero rows, and an empty
	 * string marks a separator row.
	 */
	private String[] arrlist = null;
	public final static String ACCOUNT_DATA = "ACCOUNT_DATA";
	
	/**
	 * Row positions matched in getView and onItemClick; numbers left out, such as 2, 8 or 12, have
	 * no case, so taps there reach the default branch.
	 */
	public final static int CS_ACCOUNT = 0;
	public final static int CS_EVENTCODE = 1;
	public final static int CS_EDIT_PROFILE = 3;
	public final static int CS_EDIT_WELCOME_MSG = 4;
	public final static int CS_DONA = 5;
	public final static int CS_BLOCK_LIST = 6;
	public final static int CS_FB_OPTION = 7;

	public final static int CS_EDIT_SOUND = 9;
	public final static int CS_EDIT_NOTIFICATION = 10;
	public final static int CS_EDIT_ADVERTISE = 11;

	public final static int CS_TIP = 13;
	public final static int CS_FAQ = 14;
	public final static int CS_INQUIRY = 15;
	public final static int CS_CLEAR_CACHE = 17;
	public final static int CS_DROP_OUT = 18;
	public final static int CS_LOGOUT = 20;
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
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
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_setting);
	}


	@Override
	public View getBody(View v) {
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    // Pushes the list down by 38 scaled units, e.g. 76 px when mFactorSW is 2.0.
	    lp.setMargins(0, (int) (38 * mFactorSW), 0, 0);

	    FrameLayout layout = new FrameLayout(getActivity());

	    layout.addView(v, lp);
	    
	    
	    return layout;
	}
	@Override
	public View getFooter() {
		return null;
	}
	@Override
	public View getBottom() {
		FrameLayout layout = new FrameLayout(getActivity());
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    lp.setMargins(0, (int) (10.0 * mFactorSW), 0, (int) (20.0 * mFactorSW));
	    
	    TextView tv = new TextView(getActivity());
	    
	    // The label is 40 scaled units tall and centred, replacing the parameters built just
	    // above.
	    lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40.0 * mFactorSW));
	    lp.gravity = Gravity.CENTER;
	    tv.setGravity(Gravity.CENTER);
	    tv.setTextColor(Color.BLACK);
	    // Font is 18 scaled units in pixels, truncated to an int, e.g. 27 px at an mFactorSW of
	    // 1.5.
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((17 + 1) * mFactorSW));
	    layout.addView(tv, lp);
	    
	    // The installed app's version name is inserted into the f_setting_versionname format
	    // string.
	    String version = CommonServiceLocator.getInstance().getAppInfo().versionName;
	    
	    tv.setText(getString(R.string.f_setting_versionname, version));
	    
		return layout;
	}
	@Override
	public void initList(ListView list, Bundle savedInstanceState) {
		// The same light grey is used for separator and collapsed rows, so collapsed rows blend
		// into the background.
		setBackgroundColor(0xfff2f2f2);
		String version = CommonServiceLocator.getInstance().getAppInfo().versionName;
		
		String versionname = getString(R.string.f_setting_versionname, version);
		
		// Rental mode uses a different title array; onItemClick compensates by shifting positions
		// above CS_EDIT_NOTIFICATION.
		if (PocketColonyDirector.getInstance().isShopRental) {
			arrlist = getResources().getStringArray(R.array.a_setting_r_rental);
		} else {
			arrlist = getResources().getStringArray(R.array.a_setting_r);
		}
		SettingItemAdapter aAdpt = new SettingItemAdapter();
		setNewListData(aAdpt);
	}
	/**
	 * Adapter over arrlist whose item id is simply the position.
	 */
	public class SettingItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SettingItemAdapter() {
			super();
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (arrlist == null) ? 0 : arrlist.length;
		}

		@Override
		public Object getItem(int position) {
			return (arrlist == null) ? null : arrlist[position];
		}

		@Override
		public long getItemId(int position) {
			return (arrlist == null) ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The title decides the row style: an empty string makes a separator, anything else a
			// tappable row.
			String title = (String) getItem(position);
			View returnView = null; 
			// A recycled view may come from any earlier row, including a collapsed or separator
			// row, so every branch below resets visibility, height, background and arrow instead
			// of relying on the inflated defaults.
			if (convertView == null) {
				returnView = inflater.inflate(R.layout.itm_setting_main, parent, false);
			} else {
				returnView = convertView;
			}
			ImageView iv;

			// The Facebook option row is hidden when no fb_id preference is stored or it equals
			// "-1": its content and divider are hidden, its height is set to 0, and it returns
			// early without a title.
			if (position == CS_FB_OPTION &&
					(!ResourcesUtil.isContainPreference("fb_id") || ResourcesUtil.loadStringPreference("fb_id").equals("-1"))) {
				returnView.findViewById(R.id.i_lay).setVisibility(View.GONE);
				View v = returnView.findViewById(R.id.icn_line_setting);
				v.setVisibility(View.GONE);
				
				ViewGroup.LayoutParams lp = returnView.getLayoutParams();
				returnView.setBackgroundColor(0xfff2f2f2);
				lp.height = (int) (0.0 * mFactorSW);
				
				returnView.setLayoutParams(lp);
				
				return returnView;
			} else if (position == CS_EVENTCODE && 
					!PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.eventcode) {
				// The event code row collapses the same way when the startup menu settings turn
				// the event code off.
				returnView.findViewById(R.id.i_lay).setVisibility(View.GONE);
				View v = returnView.findViewById(R.id.icn_line_setting);
				v.setVisibility(View.GONE);
				
				ViewGroup.LayoutParams lp = returnView.getLayoutParams();
				returnView.setBackgroundColor(0xfff2f2f2);
				lp.height = (int) (0.0 * mFactorSW);
				
				returnView.setLayoutParams(lp);
				
				return returnView;
			} else {
				// Visible row: restores the content and divider that a recycled collapsed view may
				// have hidden.
				returnView.findViewById(R.id.i_lay).setVisibility(View.VISIBLE);
				View v = returnView.findViewById(R.id.icn_line_setting);
				v.setVisibility(View.VISIBLE);
				
				v = returnView.findViewById(R.id.icn_line_setting);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
				
				// 구분 항목과 그 바로 다음 항목의 구분선에는 왼쪽 마진을 두지 않음
				if (title.equals("")) {
					// Separator row: full-width divider, grey background, 70 scaled units tall, no
					// arrow.
					lp.setMargins(0, 0, 0, 0);
					v.setLayoutParams(lp);
					
					ViewGroup.LayoutParams rowLp = returnView.getLayoutParams();
					returnView.setBackgroundColor(0xfff2f2f2);
					rowLp.height = (int) (70.0 * mFactorSW);
					returnView.setLayoutParams(rowLp);
					
					iv = (ImageView) returnView.findViewById(R.id.btn_yazirushi_setting);
					iv.setVisibility(View.GONE);
					
				} else {
					// The divider is indented 33 scaled units only when the previous title is a
					// normal row; the first row and a row right after a separator get a full-width
					// divider.
					if (position - 1 >= 0 && !((String)getItem(position - 1)).equals("")) {
						lp.setMargins((int) (33.0 * mFactorSW), 0, 0, 0);
						v.setLayoutParams(lp);
					} else {
						lp.setMargins(0, 0, 0, 0);
						v.setLayoutParams(lp);
					}
					
					ViewGroup.LayoutParams rowLp = returnView.getLayoutParams();
					returnView.setBackgroundColor(Color.WHITE);
					// Normal rows are white and 86 scaled units tall, with a 16 by 25 arrow set 30
					// units in from the right edge.
					rowLp.height = (int) (86.0 * mFactorSW);
					returnView.setLayoutParams(rowLp);
					
					
					
					iv = (ImageView) returnView.findViewById(R.id.btn_yazirushi_setting);
					iv.setVisibility(View.VISIBLE);
					
					FrameLayout.LayoutParams lpsub = (FrameLayout.LayoutParams) iv.getLayoutParams();
					lpsub.width = (int) (16 * mFactorSW);
					lpsub.height = (int) (25 * mFactorSW);
					lpsub.setMargins(0, 0, (int) (30 * mFactorSW), 0);
					iv.setLayoutParams(lpsub);
				}
			}
			
			// Both separators and normal rows get the title text, a 33-unit left and 28-unit top
			// margin, and a 25-unit pixel font.
			TextView txt = (TextView) returnView.findViewById(R.id.title_setting);
			txt.setText(title);
			
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) txt.getLayoutParams();
			
			llp.setMargins((int) (33 * mFactorSW), (int) (28 * mFactorSW), 0, 0);
			
			txt.setLayoutParams(llp);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW) );
			
			return returnView;
		}
	}



	@Override
	public void onResume() {
		super.onResume();

		DebugManager.printLog("MyLog", " setting list onResume(");
		// Keeps the soft keyboard hidden each time this screen comes back to the front.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	@Override
	public void finalize() {
	}
	

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;

		// Example: in rental mode a tap on position 12 becomes 13 and runs the tip action, while
		// position 11 becomes 12, which has no case; positions up to 10 are left unchanged.
		if (PocketColonyDirector.getInstance().isShopRental) {
			if (position > CS_EDIT_NOTIFICATION) {
				++position;
			}
		}

		// Most rows open CommonListActivity with a list id in "comlistid"; only some also pass
		// TYPE_NONE_LIST in "comlisttype".
		switch (position) {
			case CS_ACCOUNT:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EVENTCODE:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EVENT_CODE);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_PROFILE:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_PROFILE);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_WELCOME_MSG:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_WELCOME_MSG);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_DONA:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_DONAHISTORY_LIST);
				startActivity(intent);

				break;
			case CS_BLOCK_LIST:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.BLOCK_LIST);
				startActivity(intent);
				break;
			case CS_FB_OPTION:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_FB_OPTION);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_SOUND:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_SOUND);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_NOTIFICATION:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_PUSH);
				startActivity(intent);
				break;
			case CS_EDIT_ADVERTISE:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_AD);
				startActivity(intent);
				break;
			case CS_TIP:
				// Sets result code 14 and clears m_ShowMenuAtClose, then onBackPressed finishes
				// this screen, which delivers the result.
				setResult(14);
				DebugManager.printLog("MyLog", "tip clicked ");
				m_ShowMenuAtClose = false;
				onBackPressed();
				break;
			// 자주묻는질문
			case CS_FAQ:
				intent = new Intent(getBaseContext(), InquiryActivity.class);
				intent.putExtra("faq", true);
				startActivity(intent);
				break;
			case CS_INQUIRY:
				// Opens the customer-service popup after starting a refresh of the user profile.
				showQnAPopup();
				break;
			case CS_CLEAR_CACHE:
				// The last argument, 37685, is the id handlePopupButtons matches in order to run
				// the clearing when the positive button is pressed.
				showDialog(AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(getString(R.string.l_setting_confirm_clear_cache_title),
								getString(R.string.l_setting_confirm_clear_cache_msg), 2, 37685));

				break;
			case CS_DROP_OUT:
               intent = new Intent(getBaseContext(), CommonListActivity.class);
               intent.putExtra("comlistid", ListId.SETTING_DROP);
               intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
               startActivity(intent);
               break;
			case CS_LOGOUT:
				// Logout order: end the session, open CoverActivity with "ba_act_close" false,
				// finish this screen, then send the app-closing broadcast locally.
				ServiceLocator.getInstance().doLogout();
				
				Intent finishintent = new Intent(getActivity(), CoverActivity.class);
				finishintent.putExtra("ba_act_close", false);
				startActivity(finishintent);
				finish();
				
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
				
				break;
			default:
				// Unmatched positions return here, skipping the selection reset below.
				return;
		}
		getListView().setSelected(false);

	}
	@Override
	public boolean handleButtons(View v) {
		return false;
	}
	
	@Override
	public boolean handlePopupButtons(View v, int id, Object object) {
		// Any button of the clear-cache dialog is consumed here, but only the positive one clears
		// downloaded resources. It takes ownership of the download utility before clearing,
		// releases it afterwards, and then sends the app-closing broadcast. Other dialog ids go to
		// the base class.
		if (id == 37685) {
			if (v.getId() == R.id.i_btn_positive) {
				RscDownloadUtil.getOwnership(this).clearDownloadedResources();
				RscDownloadUtil.freeOwnership(this);

				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
			}
			return true;
		} else {
			return super.handlePopupButtons(v, id, object);
		}
	}
	@Override
	public boolean onBackPressed() {
		// Back only finishes this screen and reports the event as handled.
		finish();
		return true;
	}
	public void showQnAPopup() {
		// The profile fetch is started with no listener, so the popup opens without waiting for
		// it.
		PocketColonyDirector.getInstance().fetchMyUserProfileData(null);
		Bundle bundle = new Bundle();
		bundle.putInt("userdata", AbstractCommonDialog.CUSTOMER_SERVICE_POP_UP);
		showDialog(AbstractCommonDialog.CUSTOMER_SERVICE_POP_UP, bundle);
	}
	
}
