/*
 * Lists every phone entry from the device address book as a checkable list and sends an SMS
 * invitation to the checked numbers. initList reads the two models from the bundle, queries the
 * contacts provider into contactlist sorted by display name, and installs a ContactAdapter. The
 * adapter draws rows from that shared list and writes each checkbox change back into it. When the
 * bottom center button is pressed, handleButtons joins the checked numbers into one sms: URI and
 * adds an invite text built from the user's code and the market URL, so initList has to run first.
 */
package kr.elbeza.minime.activity.list;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.view.CommonListBodyView;
import kr.elbeza.minime.view.CommonListBottomCenterButtonView;

public class ContactPhoneHandler extends AbstractBaseListUIHandler {

	/**
	 * Equals 1/640, so screenW * FONT_RATE * 24 turns a 24 px size on a 640 px wide layout into
	 * the real width; for example, a 1080 px screen gives 40.5, which is cast down to 40.
	 */
	public final static double FONT_RATE = 0.0015625;

	// model
	private EventM.InvitaionGuideTextResultData emodel;
	/**
	 * Set from the "mycode_data" bundle entry in initList and read by handleButtons for the code
	 * placed in the SMS body, so it is null until initList has run.
	 */
	private EventM.InvitaionMyCodeResultData mInvitaionMyCodeResultData;
	
	// contact
	private List<Contact> contactlist;
	
	

	@Override
	public View getHeader() {
		View header = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_contact, null);

		// fitLayoutHeader changes the header's children in place, so the returned value is not
		// needed here.
		fitLayoutHeader(header);
		return header;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {
		CommonListBottomCenterButtonView footer = new CommonListBottomCenterButtonView(getActivity(), ListId.PHONENUMBER_LIST);
		footer.setCenterButtonById(R.drawable.btn_friendinvite_x);
		footer.setBackgroundColor(Color.parseColor("#E1CCFF"));
		return footer;
	}

	@Override
	public View getBody(View view) {
		CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.PHONENUMBER_LIST, mRmpManager);

		body.setBgBottomVisibility(View.GONE);

		body.setBackgroundColor(Color.parseColor("#E1CCFF"));
		body.addView(view);

		// body fit
		int screenW = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

		// Side margins are 5.88% and the top margin 4.1% of screen width; a 720 px screen gives 42
		// px at each side and 29 px on top.
		lp.setMargins((int) (screenW * (0.0588)), (int) (screenW * 0.041), (int) (screenW * (0.0588)), 0);
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		view.setLayoutParams(lp);

		// The cast assumes the view passed in is the ListView itself.
		ListView list = (ListView) view;
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));

		// A 2 px divider on a 640 px wide layout, scaled by integer division; 1080 px gives 2160 /
		// 640 = 3.
		list.setDividerHeight((screenW * 2) / 640);

		return body;
	}

	@Override
	public void finalize() {

	}

	@Override
	public boolean handleButtons(View view) {
		int id = view.getId();
		if (id == R.id.i_btn_backe) {
			onBackPressed();
		} else if(id == R.id.i_btn_bottom_center){
			// Collects every checked number followed by ';', in list order.
			StringBuilder sbSelectedPhoneNumber = new StringBuilder();
			for(Contact contact : contactlist){
				if(contact.checked){
					sbSelectedPhoneNumber.append(contact.phonenumber);
					sbSelectedPhoneNumber.append(";");
				}
			}
			
			int length = sbSelectedPhoneNumber.length();
			// With nothing checked the builder stays empty and the press does nothing.
			if(length > 0){
				// Drops the trailing separator; "0101;0102;" becomes "0101;0102".
				final String recipients = sbSelectedPhoneNumber.substring(0, length - 1);
				
				Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:" + recipients));
				
				// The string resource is formatted with two arguments: the user's invite code and
				// the market URL from the startup data.
				smsIntent.putExtra("sms_body", getResources().getString(R.string.m_invate_07, mInvitaionMyCodeResultData.mycode, PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl));
				try{
					startActivity(smsIntent);
				}catch (ActivityNotFoundException e) {
					e.printStackTrace();
					if(getActivity()!=null){
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
								NotificationDialog
								.makeBundle("", 
										getString(R.string.application_not_found)));
					}
					
				}

			}

		}
		// Returns true for every view, including ids it does not handle.
		return true;
	}
	
	@Override
	public boolean onBackPressed() {
		finish();
		// Reverses the slide-in-right and slide-out-left pair set in initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... args) {

	}

	@Override
	public void initList(ListView listView, Bundle bundle) {
		DebugManager.printLog("----------- initList -------------");
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		this.setBackgroundColor(0xFFF7F3F0);
		
		//헤더바이트이터를 가져오자
		emodel = (EventM.InvitaionGuideTextResultData) bundle.getSerializable("invate_data");
		mInvitaionMyCodeResultData = (EventM.InvitaionMyCodeResultData) bundle.getSerializable("mycode_data");
		
		contactlist = new ArrayList<Contact>();
		
		//전체 주소록을 가져오자
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
		};
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		// The projection puts NUMBER at index 1 and DISPLAY_NAME at index 2; CONTACT_ID at index 0
		// is not read. A contact with several numbers yields one row, and so one list entry, per
		// number.
		Cursor resultSet = getActivity().managedQuery(uri, projection, null, null, sortOrder);

		// An empty result leaves contactlist empty but still non-null, so the adapter shows no
		// rows.
		if (resultSet.moveToFirst()) {
			do {
				Contact contact = new Contact();
				contact.phonenumber = resultSet.getString(1);
				contact.name = resultSet.getString(2);
				
				contactlist.add(contact);
			} while (resultSet.moveToNext());
		}// end if

		DebugManager.printObject("--------- contactlist --------", contactlist);

		ContactAdapter adapter = new ContactAdapter();
		setNewListData(adapter);

	}

	// -------------------------
	private View fitLayoutHeader(View header) {
		int screenW = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout lay = (FrameLayout) header.findViewById(R.id.i_lay_title);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
		// The title bar is 19.06% of screen width tall; 640 px gives 121 px.
		lp.height = (int) (screenW * (0.1906));
		lay.setLayoutParams(lp);

		// 나가기버튼
		Button back = (Button) header.findViewById(R.id.i_btn_backe);
		lp = (FrameLayout.LayoutParams) back.getLayoutParams();
		lp.width = (int) (screenW * (0.1094));
		lp.height = (int) (screenW * (0.1156));
		lp.setMargins((int) (screenW * (0.0281)), (int) (screenW * (0.0156)), 0, 0);
		back.setLayoutParams(lp);

		ImageView title = (ImageView) header.findViewById(R.id.i_img_title);

		lp = (FrameLayout.LayoutParams) title.getLayoutParams();
		lp.width = (int) (screenW * (0.5438));
		lp.height = (int) (screenW * (0.1063));
		lp.setMargins(0, (int) (screenW * (0.0078)), 0, 0);
		title.setLayoutParams(lp);

		Button close = (Button) header.findViewById(R.id.i_btn_close);

		lp = (FrameLayout.LayoutParams) close.getLayoutParams();
		lp.width = (int) (screenW * (0.1125));
		lp.height = (int) (screenW * (0.1219));
		lp.setMargins(0, (int) (screenW * (0.0156)), (int) (screenW * (0.0297)), 0);

		close.setLayoutParams(lp);

		return header;
	}

	// ------------------------
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ContactAdapter() {
			this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Guards against a call before initList has created the list.
			return contactlist == null ? 0 : contactlist.size();
		}

		@Override
		public Contact getItem(int position) {
			return contactlist == null ? null : contactlist.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DebugManager.printLog("----------- getView position=" + position + " ---------");

			if (convertView == null) {
				// Only a fresh row is inflated and sized; recycled rows keep the sizes set
				// earlier.
				convertView = this.inflater.inflate(R.layout.itm_contact_phone, parent, false);
				fitLayoutAdapter(convertView);
			}

			final Contact contact = getItem(position);

			TextView itm_tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itm_tv_name.setText(contact.name);

			TextView tv_phonenumber = (TextView) convertView.findViewById(R.id.tv_phonenumber);
			tv_phonenumber.setText(contact.phonenumber);

			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_chk);

			// The listener is replaced before setChecked on every bind. A recycled row's old
			// listener would otherwise fire during setChecked and write this row's state into the
			// contact it used to show.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Uses the position captured for this bind, so each toggle updates the contact
					// currently shown in the row.
					contactlist.get(position).checked = isChecked;
				}
			});
			check.setChecked(contact.checked);

			return convertView;
		}

		private View fitLayoutAdapter(View view) {
			int screenW = PC_Variables.getDisplayMetrics(null).screenWidth;

			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.height = (int) (screenW * (0.1339));

			view.setLayoutParams(lp);

			TextView itm_tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The size is truncated to whole pixels before it is stored as a float.
			float textSize = (int) (screenW * FONT_RATE * 24);
			itm_tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			TextView tv_phonenumber = (TextView) view.findViewById(R.id.tv_phonenumber);
			tv_phonenumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			CheckBox check = (CheckBox) view.findViewById(R.id.cb_chk);
			// The cast assumes the checkbox sits inside a LinearLayout; the width and height are
			// set to the same value, 8.13% of screen width.
			lp = (LinearLayout.LayoutParams) check.getLayoutParams();
			lp.width = lp.height = (int) (screenW * (.0813));
			check.setLayoutParams(lp);

			return view;
		}

	} // end adapter

	// ---------------------
	public class Contact {
		public String name;
		public String phonenumber;
		
		/**
		 * Defaults to false, so no contact starts selected.
		 */
		public boolean checked;
	}

}//end class
