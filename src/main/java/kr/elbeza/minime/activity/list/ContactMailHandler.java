/*
 * Lets the user pick email addresses from the device contacts and hand an invitation mail to
 * another app through an ACTION_SEND intent. initList reads the guide text and the user's invite
 * code from the bundle, loads each email row of the contacts provider into contactlist, and binds
 * a ContactAdapter to it. Each row's checkbox writes straight into its Contact. The bottom button
 * gathers the checked addresses, fills the placeholders in the subject and body, and starts the
 * send. Sizes are fractions of the screen width.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.view.CommonListBodyView;
import kr.elbeza.minime.view.CommonListBottomCenterButtonView;

public class ContactMailHandler extends AbstractBaseListUIHandler {
	
	/**
	 * Text size per unit of screen width, equal to 1/640. With a 24-unit design size on a 1080 px
	 * wide screen, 0.0015625*1080*24 = 40.5, which is cast to 40 px.
	 */
	public static final double FONT_RATE = 0.0015625;
	
	private EventM.InvitaionGuideTextResultData emodel;
	private EventM.InvitaionMyCodeResultData	mInvitaionMyCodeResultData;
	
	/**
	 * One email row of the contacts provider; checked holds the user's pick and survives row
	 * recycling because the adapter reads it back on each bind.
	 */
	public class Contact{
		public String name;
		public String email;
		public boolean checked;
	}
	
	/**
	 * Filled once in initList and shared by the adapter, its checkbox listeners and the send
	 * button.
	 */
	private List<Contact> contactlist;
	
	public class ContactAdapter extends BaseAdapter{

		private LayoutInflater inflater;

		public ContactAdapter(){
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return (contactlist == null) ? 0 : contactlist.size();
		}

		@Override
		public Contact getItem(int position) {
			return (contactlist == null) ? null : contactlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only newly inflated rows go through fitLayoutAdapter; recycled rows keep the sizes
			// set when they were first inflated.
			if(convertView == null){
				convertView = fitLayoutAdapter(inflater.inflate(R.layout.itm_contact_mail, parent, false));
			}
			
			Contact contact = getItem(position);
			((TextView)convertView.findViewById(R.id.tv_name)).setText(contact.name);
			((TextView)convertView.findViewById(R.id.tv_mail)).setText(contact.email);
			CheckBox cb = (CheckBox)convertView.findViewById(R.id.cb_chk);
			// The listener is replaced before setChecked, so the change fired by setChecked goes
			// to this row's Contact. Setting the state first would run the old listener of a
			// recycled view and write into the Contact of the row it showed before.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean check) {
					Contact data = contactlist.get(position);
					data.checked = check;
				}
			});
			cb.setChecked(contact.checked);
			return convertView;
		}
		
		private View fitLayoutAdapter(View rootView) {
			int deviceWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

			ViewGroup.LayoutParams lp;
			View v;

			// root view의 높이수정 
			v = rootView;
			lp = v.getLayoutParams();
			// On a 1080 px screen the row is 0.1339*1080 = 144 px high, and the checkbox below is
			// 0.0813*1080 = 87 px square.
			lp.height = (int)(deviceWidth * 0.1339);
			v.setLayoutParams(lp);
			
			// 이름 text
			TextView tv_name = (TextView)rootView.findViewById(R.id.tv_name);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*deviceWidth*24.f));

			// 이메일 text
			TextView tv_mail = (TextView)rootView.findViewById(R.id.tv_mail);
			tv_mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(FONT_RATE*deviceWidth*24.f));

			// checkbox
			CheckBox cb_chk = (CheckBox)rootView.findViewById(R.id.cb_chk);
			FrameLayout.LayoutParams cbLp = (FrameLayout.LayoutParams)cb_chk.getLayoutParams();
			cbLp.width = cbLp.height = (int)(deviceWidth * 0.0813);
			cb_chk.setLayoutParams(cbLp);

			return rootView;
		}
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
	public View getBody(View lv) {
		CommonListBodyView contentView = new CommonListBodyView(getActivity(), ListId.EMAIL_LIST, mRmpManager);
		contentView.setBgBottomVisibility(View.GONE);
		contentView.setBackgroundColor(Color.parseColor("#E1CCFF"));
		contentView.addView(lv);
		int deviceWidth = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout.LayoutParams fl_param;
		fl_param = (FrameLayout.LayoutParams) lv.getLayoutParams();
		// On a 1080 px screen the side margins are 63 px and the top margin is 44 px, with the
		// list centred horizontally at the top.
		fl_param.setMargins((int)(deviceWidth*0.0588), (int)(deviceWidth*0.041), (int)(deviceWidth*0.0588), 0);
		fl_param.gravity = Gravity.CENTER | Gravity.TOP;
		lv.setLayoutParams(fl_param);
		final ListView mList = (ListView)lv;
		mList.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Integer division: 1080*2/640 = 2160/640 = 3 px.
		mList.setDividerHeight((deviceWidth*2/640));
		return contentView;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
	}

	@Override
	public View getHeader() {
		return fitLayoutHeader(LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_contact, null));
	}

	@Override
	public View getFooter() {
		CommonListBottomCenterButtonView bottomView = new CommonListBottomCenterButtonView(getActivity(), ListId.EMAIL_LIST);
		bottomView.setCenterButtonById(R.drawable.btn_friendinvite_x);
		bottomView.setBackgroundColor(Color.parseColor("#E1CCFF"));
		return bottomView;
	}

	@Override
	public void initList(ListView list, Bundle saveInstanceState) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		this.setBackgroundColor(0xfff7f3f0);
		// The bundle must carry the guide text under invate_data and the user's invite code under
		// mycode_data; both are used only when sending.
		emodel = (EventM.InvitaionGuideTextResultData)saveInstanceState.getSerializable("invate_data");
		mInvitaionMyCodeResultData = (EventM.InvitaionMyCodeResultData)saveInstanceState.getSerializable("mycode_data");
		contactlist = new ArrayList<Contact>();
		Uri email_uri = Email.CONTENT_URI;
        String[] projection = { Email.CONTACT_ID, Email.DISPLAY_NAME, Email.DATA, };
        // Only the display name (column 1) and the address (column 2) are read, so a contact with
        // several addresses becomes several rows. Rows are sorted by display name using the
        // locale's collation.
        Cursor email_cursor = getActivity().managedQuery(email_uri, projection, null, null, Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // An empty cursor leaves the list empty, so the adapter shows no rows.
        if( email_cursor.moveToFirst() ) {
        	do {
        		Contact contact = new Contact();
        		contact.name = email_cursor.getString(1);	
        		contact.email = email_cursor.getString(2);
        		contactlist.add(contact);
        	} while( email_cursor.moveToNext() );
        }
        ContactAdapter adapter = new ContactAdapter();
        setNewListData(adapter);
	}

	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * Returns true for every id, whether or not it was handled.
	 */
	@Override
	public boolean handleButtons(View v) {
		if(v.getId() == R.id.i_btn_backe){
			onBackPressed();
		}else if(v.getId() == R.id.i_btn_bottom_center){
			// Checked addresses are collected in list order; if none are checked, the recipient
			// array is empty.
			List<String> emailList = new ArrayList<String>();
			for(Contact contact : contactlist){
				if(contact.checked){
					emailList.add(contact.email);
				}
			}
			String title = emodel.title.replace("%@", PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			// The honorific form is replaced with the nickname first, then each remaining %@ gets
			// the invite code; in the other order, the code would take the name's place. For
			// example, with nickname nick and code C1, "%@さん ... %@" becomes "nickさん ... C1".
			String message = emodel.mailbody.replace("%@さん", PocketColonyDirector.getInstance().getMyUserProfile().nickname+"さん");
			message = message.replace("%@", mInvitaionMyCodeResultData.mycode);
			
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, emailList.toArray(new String[0]));
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(intent);
		}else if(v.getId() == R.id.i_btn_close){
			onClosePressed();
		}
		return true;
	}
	
	/**
	 * Sizes the title bar, back button, title image and close button as fractions of screen width.
	 * On a 640 px screen these come to near-whole design sizes, such as 0.1094*640 = 70 for the
	 * back button width.
	 */
	private View fitLayoutHeader(View rootView) {
		int deviceWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout.LayoutParams lp;

		// 타이틀 영역 높이수정
		FrameLayout iv = (FrameLayout)rootView.findViewById(R.id.i_lay_title);
		lp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		
		lp.height = (int)(deviceWidth * 0.1906);
		iv.setLayoutParams(lp);
		
		// 좌측 back 버튼
		Button titleleft = (Button)rootView.findViewById(R.id.i_btn_backe);
		lp = (FrameLayout.LayoutParams)titleleft.getLayoutParams();
		lp.width = (int)(deviceWidth * 0.1094);
		lp.height = (int)(deviceWidth * 0.1156);
		lp.setMargins((int)(deviceWidth * 0.0281), (int)(deviceWidth * 0.0156), 0, 0);
		titleleft.setLayoutParams(lp);

		// 타이틀
		ImageView tv = (ImageView)rootView.findViewById(R.id.i_img_title);
		lp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		lp.width = (int)(deviceWidth * 0.5438);
		lp.height = (int)(deviceWidth * 0.1063);
		lp.setMargins(0, (int)(deviceWidth * 0.0078), 0, 0);
		tv.setLayoutParams(lp);
		
		// 우측 close 버튼
		Button titleright = (Button)rootView.findViewById(R.id.i_btn_close);
		lp = (FrameLayout.LayoutParams)titleright.getLayoutParams();
		lp.width = (int)(deviceWidth * 0.1125);
		lp.height = (int)(deviceWidth * 0.1219);
		lp.setMargins(0, (int)(deviceWidth * 0.0156), (int)(deviceWidth * 0.0297), 0);
		titleright.setLayoutParams(lp);
		
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DebugManager.printLog("debug03", " setting list onResume(");
		// The soft keyboard is kept hidden each time the screen resumes.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void finalize() {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... arg) {		
	}

}
