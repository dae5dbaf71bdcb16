/*
 * Drives the screen for founding a new fam group. It inflates the layout, scales its views against
 * a 640-pixel reference width and routes every button through one click handler. The mark image
 * flow runs through a choice popup, then a system image picker, then the crop screen. The cropped
 * file's path is stored in the PocketColonyDirector singleton (markImgPath, guarded by
 * famCreateFromCamera). The create button validates the name and introduction, checks the dona
 * balance, and asks for confirmation. On confirm, requestFamGroupCreate uploads the mark bytes if
 * a path is set and sends the create request, and the result appears as a dialog or toast.
 */
package kr.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.util.s3.UploadUtil;
import kr.elbeza.minime.service.fam.FamGroupChatThread;
import kr.elbeza.minime.utility.FileUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

import org.apache.commons.io.FileUtils;

/**
 * Screen handler for creating a fam group, plugged into the base UI handler's lifecycle; it is
 * also the click listener for its own buttons.
 */
public class FamGroupCreateUIHandler extends AbstractBaseUIHandler implements OnClickListener {

	/**
	 * Inflated once by getView and reused afterwards.
	 */
	public static final int LAYOUT = R.layout.scr_aui_fam_group_create;

	/**
	 * Name text as last read by checkTextMessage; requestFamGroupCreate puts it into the success
	 * message, so the create path relies on the check having run on the button click before the
	 * confirm popup.
	 */
	private String txtFamName;
	/**
	 * Title image view, assigned in fitLayout only when the title drawable is found.
	 */
	private ImageView iv;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View getView() {
		// Inflates only on the first call, with no parent, so later calls return the same view
		// tree that initScreen wired up.
		if (mMyScreen == null) {
			mMyScreen = LayoutInflater.from(mActivity).inflate(LAYOUT, null);
		}
		return mMyScreen;
	}

	@Override
	public void initScreen(Bundle data) {
		// Registers for layer actions and tells the native side a dummy screen is open before any
		// view is touched; fitLayout needs the inflated views, so it comes after getView has run.
		registerLayerActionListener();
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_OPEN_DUMMY_SCREEN.value(), "");
		fitLayout();
		// The empty listener makes the background clickable, so taps on it are consumed here
		// instead of reaching what lies beneath.
		findViewById(R.id.id_fam_group_make_bg).setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View view) {
			}
		});
		findViewById(R.id.close_button).setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.id_fam_mkfam_btn).setOnClickListener(this);
		((EditText)findViewById(R.id.id_fam_edit_introduce)).setText(R.string.fam_group_create_intro);
		findViewById(R.id.id_fam_group_make_mark).setOnClickListener(this);

		// The introduction box is preset with a default string just above, before the watcher is
		// attached, so the counter is also set once by hand after the watcher.
		EditText editText = (EditText)findViewById(R.id.id_fam_edit_introduce);
		// After each edit the counter is rewritten as length/1000, e.g. 25 characters shows
		// "25/1000"; the 1000 is only displayed here, not enforced.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((TextView)findViewById(R.id.id_fam_edit_detail_count)).setText(s.length() + "/1000");
			}
		});
		((TextView)findViewById(R.id.id_fam_edit_detail_count)).setText(editText.length() + "/1000");
	}

	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object ...map) {
		DebugManager.printLog("--------------- onRequestUiAction action = "+action+" map ---------------");
		switch (action) {
		case ON_ENTER_TRANSITION_DID_FINISH:
			// 슬라이드 애니메이션이 끝나면 레이어 준비 완료
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH ---------------");
			// Other handlers can check this activity flag to know the layer is ready; every other
			// action falls through to the base class.
			mActivity.isReadyLayer = true;
			break;
		default:
			super.onRequestUiAction(action, map);
		}
	}

	// 잘라낸 마크 이미지 반영
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// The picture picked from popup 48774 (37777, 37778) goes to the device's crop screen, which
		// writes the cut mark to the path read below and answers 37779. Other codes go to the base
		// class; 37779 returns false even after handling it.
		if ((requestCode == 37777 || requestCode == 37778) && data != null && resultCode == Activity.RESULT_OK)
		{
			// The picked image's URI is handed to the crop action, and its result comes back as
			// 37779.
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(data.getData(), "image/*");
			// Fixed output file, so each crop overwrites the previous mark.
			crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getDownloadRscDir() + "fam_cropped_image@2x.png")));
			startActivityForResult(crop, 37779);
			return true;
		}
		if (requestCode == 37779)
		{
			// Must match the output path given to the crop intent above.
			final String path = FileUtil.getDownloadRscDir()+"fam_cropped_image@2x.png";

			if (data != null && resultCode == Activity.RESULT_OK)
			{
				// Acts only when the album choice set the flag, and clears it so a later 37779
				// result outside this flow changes nothing.
				if (PocketColonyDirector.getInstance().famCreateFromCamera) {
					PocketColonyDirector.getInstance().famCreateFromCamera = false;
					PocketColonyDirector.getInstance().markImgPath = path;

					File file = new File(path);
					// markImgPath is stored even if the file is absent; the preview changes only
					// when the file exists. A missing file later makes requestFamGroupCreate
					// return false.
					if (file.exists()) {
			            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
						ImageView imageView = (ImageView) findViewById(R.id.id_fam_group_make_mark_img);
						imageView.setImageBitmap(bitmap);
					}
				}
			}
			return false;
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Every size and offset is a pixel value on a 640-wide design multiplied by width_rate. For
	 * example, a 1080-wide screen gives 1.6875, so the 95 header height becomes 160. If display
	 * metrics are null, the XML sizes stay unchanged.
	 */
	private void fitLayout()
	{
		if(PC_Variables.getDisplayMetrics(null) == null)
			return;
		// 화면 폭 640을 기준으로 한다.

		double width_rate = (PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f);

		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.l_header), (int)((double)95 * width_rate));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.back_button), (int)(18 * width_rate), (int)(12 * width_rate), (int)(44 * width_rate), (int)(70 * width_rate));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.close_button), (int)(583 * width_rate), (int)(26 * width_rate), (int)(32 * width_rate), (int)(30 * width_rate));

        // title image resize
        BitmapDrawable bd = (BitmapDrawable)getActivity().getResources().getDrawable(R.drawable.fam_navi_title);
        // The title is sized from the drawable's own pixel dimensions times width_rate, so it
        // keeps its aspect ratio.
        if (bd != null)
        {
        	iv = (ImageView)findViewById(R.id.title);
        	iv.setImageDrawable(bd);

        	Bitmap bitmap = bd.getBitmap();
        	int height = bitmap.getHeight();
        	int width = bitmap.getWidth();

    		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int)(2 * width_rate), (int)((double)width * width_rate), (int)((double)height * width_rate));
        }

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.id_fam_group_make_mark), (int)(10 * width_rate), (int)(10 * width_rate), (int)(187 * width_rate), (int)(181 * width_rate));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.id_fam_group_make_mark_img), (int)(5 * width_rate), (int)(2 * width_rate), (int)(162 * width_rate), (int)(152 * width_rate));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.id_fam_group_make_mark_camera), (int)(0 * width_rate), (int)(0 * width_rate), (int)(54 * width_rate), (int)(42 * width_rate));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_fam_edt_message), (int)(15 * width_rate), (int)(0 * width_rate), (int)(363 * width_rate), (int)(40 * width_rate));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.id_fam_mkfam_txt), (int)(15 * width_rate), (int)(0 * width_rate), (int)(390 * width_rate), (int)(80 * width_rate));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.id_fam_edit_introduce), (int)(15 * width_rate), (int)(0 * width_rate), (int)(573 * width_rate), (int)(480 * width_rate));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.id_fam_mkfam_btn), (int)(50 * width_rate), (int)(0 * width_rate), (int)(490 * width_rate), (int)(85 * width_rate));
	}

	@Override
	public void onClick(View view) {
		// Each click plays the sound first, whatever the button.
		SoundEffectManager.getInstance().playSoundEffects(0);

		switch (view.getId())
		{
		case R.id.id_fam_group_make_mark:
			// The choice popup is posted to the UI thread and skipped if the activity is
			// finishing.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 사진 선택 방식 선택 팝업
					if(!mActivity.isFinishing()){
						showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", "", 3, AbstractCommonDialog.POP_REQ_FAM_GROUP_SELECT_FROM_ALBULM));
					}
				}
			});
			break;
		case R.id.id_fam_mkfam_btn:

			// Text validation comes before the balance check, so empty fields show the failure
			// notice even when dona is low.
			if (checkTextMessage() == false)
			{
				showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_failed), 1));
				return ;
			}

			// A balance below 300 shows a two-button popup whose positive button opens the dona
			// shop (see handlePopupButtons).
			if(PocketColonyDirector.getInstance().getTotalDona() < 300){
				if(mActivity.isFinishing()){
					return ;
				}
				showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_fail), 2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_FAILED));
				return ;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!mActivity.isFinishing()){
						// 창설 확인 메세지 출력
						showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_dialog), 2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE));
					}
				}
			});
			break;
		case R.id.back_button:
		{
			// Hides the soft keyboard from whichever view has focus before leaving the screen.
			View v = getActivity().getCurrentFocus();
		    if (v != null)
		    {
		    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    }
			// Back closes the native dummy screen and returns to the previous screen.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_CLOSE_DUMMY_SCREEN.value(), "");
			this.goBackScreen();
			break;
		}
		case R.id.close_button:
		{
			View v = getActivity().getCurrentFocus();
		    if (v != null)
		    {
		    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    }
			// Close instead closes the popup natively and jumps straight to the planet or room
			// screen, chosen by the current place type.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
			if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
				setUserInterface(PC_Variables.ScreenId.PLANET, null);
			} else {
				setUserInterface(PC_Variables.ScreenId.ROOM, null);
			}
			break;
		}
		}
	}

	//문자열 점검
	private boolean checkTextMessage()
	{
		// Name and introduction each fail when empty or made only of spaces and newlines, e.g. "
		// \n " strips to "" and returns false; tabs and other whitespace count as content.
		EditText msgTextView = (EditText)findViewById(R.id.i_fam_edt_message);
		txtFamName = msgTextView.getText().toString();

		if(txtFamName.length() == 0){
			return false;
		}
		String strTrim = txtFamName.replace(" ", "");
		strTrim = strTrim.replace("\n", "");
		if(strTrim.length() == 0){
			return false;
		}

		msgTextView = (EditText)findViewById(R.id.id_fam_edit_introduce);
		String introduce = msgTextView.getText().toString();

		if(introduce.length() == 0){
			return false;
		}
		strTrim = introduce.replace(" ", "");
		strTrim = strTrim.replace("\n", "");

		if(strTrim.length() == 0){
			return false;
		}
		return true;
	}

	@Override
	public boolean handlePopupButtons(View view, int popupID, Object param)
	{
		// Every branch returns true. On the confirm popup, the balance is checked again before
		// sending the request.
		if(popupID == AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE){

			if(view.getId() == R.id.i_btn_positive)
			{
				if(PocketColonyDirector.getInstance().getTotalDona() < 300){
					if(mActivity.isFinishing()){
						return true;
					}
					showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_fail), 2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_FAILED));
					return true;
				}
				// False here means validation or reading the mark file failed before any request
				// was sent.
				if(!requestFamGroupCreate()){
					showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_failed), 1));
				}
			}
		}
		else if (popupID == AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_SUCCESS)
		{
			// The success popup's negative button closes the dummy screen, leaves this screen,
			// then asks the native side to update the scene.
			if (view.getId() == R.id.i_btn_negative)
			{
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_CLOSE_DUMMY_SCREEN.value(), "");
				this.goBackScreen();

				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
			}
		}
		else if (popupID == AbstractCommonDialog.POP_REQ_FAM_GROUP_SELECT_FROM_ALBULM) {
			if (view.getId() == R.id.i_btn_positive_1) {

				PocketColonyDirector.getInstance().famCreateFromCamera = true;

				// Below KitKat a GET_CONTENT picker is used, otherwise OPEN_DOCUMENT; their
				// request codes are the two that onActivityResult sends on to crop.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					Intent mapIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mapIntent.setAction(Intent.ACTION_GET_CONTENT);
					mapIntent.setType("image/*");
					startActivityForResult(mapIntent, 37777);
				}
				else
				{
					Intent mapIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
					mapIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mapIntent.setType("image/*");
					startActivityForResult(mapIntent, 37778);
				}
			} else if (view.getId() == R.id.i_btn_negative_1) {
				// Clearing the path restores the default mark, and creation then sends an empty
				// md5.
				PocketColonyDirector.getInstance().markImgPath = "";
				ImageView imageView =(ImageView) findViewById(R.id.id_fam_group_make_mark_img);
				imageView.setImageResource(R.drawable.fam_mark_default);
			}
		}
		else if (popupID == AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_FAILED) {
			if (view.getId() == R.id.i_btn_positive) {
		 		// Opens the dona shop with CLEAR_TOP; this handler's onActivityResult has no
		 		// branch for 37747, so that result goes to the base class.
		 		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		 		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 		startActivityForResult(intent, 37747);
			}
		}

		return true;
	}
	       
	//패밀리 그룹을 생성
	
	private boolean requestFamGroupCreate()
	{
		// Repeats checkTextMessage's rules on the current field text, but does not update
		// txtFamName. Validation failures return before the loading indicator appears; the later
		// failures hide it before returning false. A true result only means the request was
		// dispatched, and the outcome arrives in the listener.
		String message = "";
		
		EditText msgTextView = (EditText)findViewById(R.id.i_fam_edt_message);
		message = msgTextView.getText().toString();
		if(message.length() == 0){
			return false;
		}
		String strTrim = message.replace(" ", "");
		strTrim = strTrim.replace("\n", "");
		if(strTrim.length() == 0){
			return false;
		}
		String introduce = "";
		msgTextView = (EditText)findViewById(R.id.id_fam_edit_introduce);
		introduce = msgTextView.getText().toString();
		if(introduce.length() == 0){
			return false;
		}
		strTrim = introduce.replace(" ", "");
		strTrim = strTrim.replace("\n", "");
		if(strTrim.length() == 0){
			return false;
		}
		showLoading(true, "");

		String md5 = "";

		// With a mark path set, the whole file is read into memory and uploaded; the returned md5
		// identifies the mark in the create request.
		if(PocketColonyDirector.getInstance().markImgPath.length() != 0){

			String strImage = PocketColonyDirector.getInstance().markImgPath;

			File imgFile = new File(strImage);
			boolean isFile = imgFile.exists();

			if(!isFile){
				showLoading(false, "");
				return false;
			}

			byte[] data = null;
			try
			{
				data = FileUtils.readFileToByteArray(imgFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showLoading(false, "");
				return false;
			}

	        // Timestamp passed along with the upload.
	        final long time = System.currentTimeMillis();
	        
			md5 = UploadUtil.sendFamMarkIconImageWithData(PocketColonyDirector.getInstance().getServerUploadPath(), time, data);
		}
		// Copied into a final local so the asynchronous callback can use it in the success
		// message.
		final String famName = txtFamName;
		FamGroupChatThread.famGroupCreate(message, introduce, md5, new PocketColonyListener(getActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, Object param) {
				// The loading indicator is hidden in the callback, and UI work is then posted to
				// the UI thread.
				showLoading(false, "");
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Success shows a dialog with the fam name, whose buttons are handled
						// under POP_REQ_FAM_GROUP_CREATE_SUCCESS; failure shows the server's
						// message as a short toast.
						if(result.isSuccess()){
							if(!mActivity.isFinishing()){
								showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle(getString(R.string.fam_group_create_dialog_title), getString(R.string.fam_group_create_success, famName), 1, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_SUCCESS));
							}
						}
						else {
							Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		return true;
	}

	/**
	 * No work on reload or finalize; the form lives in the views and the mark path in the director
	 * singleton.
	 */
	@Override
	public void reloadData() {
	}

	@Override
	public void finalizeScreen() {
	}
}
