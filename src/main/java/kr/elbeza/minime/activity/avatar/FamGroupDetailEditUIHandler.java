/*
 * Lets the user view and rewrite a fam group's detail text. On setup it tells the native layer to
 * open a dummy screen and scales the fixed layout to the display width. It loads the current
 * detail from the server into the edit field and wires a watcher that keeps a character counter
 * and a dirty flag. The upload button checks the text, sends it with famGroupChangeInfo, then
 * shows the text the server returns. Back and close either leave at once or, when the flag is set,
 * ask first; handlePopupButtons does the leaving once the positive button is pressed.
 */
package kr.elbeza.minime.activity.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.fam.FamGroupChatM;
import kr.elbeza.minime.service.fam.FamGroupChatThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class FamGroupDetailEditUIHandler extends AbstractBaseUIHandler implements View.OnClickListener{
    public static final int LAYOUT = R.layout.scr_aui_fam_group_detail;

    /**
     * Set by any user edit; text filled from the server is skipped via isSettingText, so it does
     * not mark the screen dirty; cleared after a successful save.
     */
    private boolean isChangeText = false;
    /**
     * True only while code calls setText on the edit field, so onTextChanged can tell filled-in
     * text from typing; it must be reset right after each such setText, or later typing would stop
     * marking the screen dirty.
     */
    private boolean isSettingText = false;
    /**
     * Title image view, assigned in fitLayout only when the title drawable loads.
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
        // Inflates on the first call only; later calls return the same view, so the view tree and
        // the listeners set in initScreen persist.
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(LAYOUT, null);
        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle params) {
        registerLayerActionListener();

        // Opens a native dummy screen; the leave paths in onBackPressed, handlePopupButtons and
        // the back button send SET_FAM_CLOSE_DUMMY_SCREEN before goBackScreen to pair with it.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_OPEN_DUMMY_SCREEN.value(), "");

        fitLayout();

        // swallow touches on the background
        findViewById(R.id.id_fam_group_make_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.fam_selector_btn_upload_button).setOnClickListener(this);
		findViewById(R.id.close_button).setOnClickListener(this);

        // The loading indicator stays until the server replies; onComplete hides it on success and
        // failure alike.
        showLoading(true, "");
        FamGroupChatThread.famGroupInfo(new PocketColonyListener(getActivity(), false) {
            @Override
            protected void onComplete(JsonResultModel result, Object responseData) {
                showLoading(false, "");

                // On failure the field keeps whatever it holds and no message is shown here.
                if(result.isSuccess()) {
                    FamGroupChatM.FamGroupInfoResultData resultData = (FamGroupChatM.FamGroupInfoResultData) responseData;
                    // The field is changed through runOnUiThread so the view is touched on the UI
                    // thread; bracketing setText with isSettingText keeps the loaded detail from
                    // counting as an edit.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditText edit = (EditText) findViewById(R.id.id_fam_edit_detail_bottom);
                            isSettingText = true;
                            edit.setText(resultData.fam.famdetail);
                            isSettingText = false;
                        }
                    });
                }
            }
        });

        EditText edit = (EditText)findViewById(R.id.id_fam_edit_detail_bottom);
        // onTextChanged marks the screen dirty for any change made outside isSettingText, while
        // afterTextChanged refreshes the counter after every change, including server fills.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if( !isSettingText ) {
                    isChangeText = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                TextView descCount = (TextView)findViewById(R.id.id_fam_edit_detail_count);
                // Shows the current length against 1000, e.g. 37 characters gives "37/1000"; this
                // only displays the count and does not cut the text.
                descCount.setText( editable.length() + "/1000" );
            }
        });// end addTextChangedListener

        TextView descCount = (TextView)findViewById(R.id.id_fam_edit_detail_count);
        // Set once here because the watcher reports only later changes; an empty field shows
        // "0/1000".
        descCount.setText( edit.length() + "/1000" );
    }

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... obj) {
        DebugManager.printLog("--------------- onRequestUiAction action = " + action + " map ---------------");

        switch (action) {
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH ---------------");
                // Marks the layer ready once the native enter transition ends; every other action
                // goes to the base handler.
                mActivity.isReadyLayer = true;
                break;
            default:
                super.onRequestUiAction(action, obj);
                break;
        }
    }

    @Override
    public void finalizeScreen() {
    }

    @Override
    public void reloadData() {
    }

    private void fitLayout() {
        // Without display metrics no size is applied and the sizes from the layout XML remain.
        if (PC_Variables.getDisplayMetrics(null) == null)
            return;

        // Scale factor is screen width over 640; on a 1080-pixel-wide screen it is 1.6875, so the
        // 92-unit header becomes (int)(92 * 1.6875) = 155 pixels.
        final double resolutionRatio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;

        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.l_header), (int) (92 * resolutionRatio));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.l_content_top), (int) (58.0f * resolutionRatio));
        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.l_content_top_title), (int) (90.0f * resolutionRatio), (int) (34.0f * resolutionRatio));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.back_button), (int) (18.0f * resolutionRatio), (int) (12.0f * resolutionRatio), (int) (44.0f * resolutionRatio), (int) (70.0f * resolutionRatio));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.close_button), (int) (583.0f * resolutionRatio), (int) (26.0f * resolutionRatio), (int) (32.0f * resolutionRatio), (int) (30.0f * resolutionRatio));
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.fam_selector_btn_upload_button), (int) (254.0f * resolutionRatio), (int) (15.0f * resolutionRatio), (int) (134.0f * resolutionRatio), (int) (60.0f * resolutionRatio));


        // The title is sized from its own bitmap's pixel size times the ratio; a 200x40 bitmap at
        // ratio 1.5 becomes 300x60.
        BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.fam_navi_title);

        if (bd != null) {
            iv = (ImageView) findViewById(R.id.title);
            iv.setImageDrawable(bd);
            Bitmap bmp = bd.getBitmap();
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, iv, -100000, (int) (0.f * resolutionRatio), (int) (width * resolutionRatio), (int) (height * resolutionRatio));
        }

        // Edit field at 20,16 with a 600x800 size, all in the same 640-wide units scaled by the
        // ratio.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.id_fam_edit_detail_bottom), (int) (20.f * resolutionRatio), (int) (16.f * resolutionRatio),
                 (int) (600 * resolutionRatio), (int) (800 * resolutionRatio) );

    }

    @Override
    public boolean onBackPressed(){

        // Unsaved text: ask before discarding. The dialog id POP_REQ_FAM_GROUP_CREATE routes its
        // positive button to the discard path in handlePopupButtons. The method returns true on
        // every path, so the key is always consumed here.
        if( isChangeText == true ){
            showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_edit), 2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE));
            return true ;
        }


        // Hides the soft keyboard of the focused view before leaving; with nothing focused this is
        // skipped.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_CLOSE_DUMMY_SCREEN.value(), "");
        goBackScreen();
        return true;
    }

    @Override
    public boolean handlePopupButtons(View currentView, int dialogId, Object data) {
        // Returns true for every dialog id and button; only i_btn_positive acts, and only for the
        // two ids below.
        if (dialogId == AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE) {
            int viewId = currentView.getId();
            // Confirming the back prompt runs the same leave steps as a clean back press, so the
            // unsaved text is dropped.
            if (viewId == R.id.i_btn_positive) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_CLOSE_DUMMY_SCREEN.value(), "");
                goBackScreen();
            }
        }
        else if (dialogId == AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_SUCCESS) {
            int viewId = currentView.getId();
            if (viewId == R.id.i_btn_positive) {
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Confirming the close prompt closes the native popup and replaces the UI with the
                // planet or room screen by place type, dropping the unsaved text.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
                if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                    setUserInterface(PC_Variables.ScreenId.PLANET, null);
                } else {
                    setUserInterface(PC_Variables.ScreenId.ROOM, null);
                }
            }

        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // The click sound plays before the id switch, so it sounds for every click, including ids
        // with no case.
        SoundEffectManager.getInstance().playSoundEffects(0);
        switch (view.getId()) {
            case R.id.id_fam_mkfam_btn:
                requestFamGroupCreate();
                break;
            case R.id.back_button:
                {
                    // Same check and leave steps as onBackPressed, so the on-screen back button
                    // and the hardware back key behave alike.
                    if( isChangeText == true ){
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_edit), 2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE));

                        return;
                    }

                    View view2 = getActivity().getCurrentFocus();
                    if (view2 != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                    }

                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FAM_CLOSE_DUMMY_SCREEN.value(), "");
                    goBackScreen();

                }
                break;
            case R.id.close_button:
                {
                    if( isChangeText == true ){
                        // The close prompt uses POP_REQ_FAM_GROUP_CREATE_SUCCESS, so confirming
                        // leads to the planet or room branch rather than goBackScreen.
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_edit), 2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CREATE_SUCCESS));

                        return;
                    }

                    View view2 = getActivity().getCurrentFocus();
                    if (view2 != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                    }

                    // With no unsaved text, close skips the prompt and goes straight to planet or
                    // room.
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
                    if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                        setUserInterface(PC_Variables.ScreenId.PLANET, null);
                    } else {
                        setUserInterface(PC_Variables.ScreenId.ROOM, null);
                    }
                }
                break;
            case R.id.fam_selector_btn_upload_button:

                // Empty text, or text of only spaces and newlines, shows the failure dialog and
                // sends no request.
                if( checkTextMessage() == false ){
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_failed_no_desc), 1));
                    return ;
                }

                showLoading(true, "");
                // Sends the field text unchanged, leading and trailing spaces included; the
                // stripped copy in checkTextMessage is used only for the test.
                FamGroupChatThread.famGroupChangeInfo(((EditText)findViewById(R.id.id_fam_edit_detail_bottom)).getText().toString(), new PocketColonyListener(getActivity(), false) {
                    @Override
                    protected void onComplete(final JsonResultModel result, final Object responseData) {
                        showLoading(false, "");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(result.isSuccess()) {
                                    // Cleared before setText; that replacement is marked with
                                    // isSettingText, so it does not set the flag again. On failure
                                    // this block does nothing and the flag stays set.
                                    isChangeText = false;
                                    FamGroupChatM.FamGroupChangeInfoResultData resultData = (FamGroupChatM.FamGroupChangeInfoResultData) responseData;
                                    EditText edit = (EditText)findViewById(R.id.id_fam_edit_detail_bottom);
                                    isSettingText = true;
                                    edit.setText( resultData.fam.famdetail );
                                    isSettingText = false;

                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION_FAM, NotificationDialog.makeBundle("", getString(R.string.fam_group_create_edit_success), 1));

                                }
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the field holds at least one character other than a space or newline: ""
     * and " \n " give false, " hi " gives true. Tabs and other whitespace count as content, since
     * only those two characters are removed.
     */
    private boolean checkTextMessage(){
        String mGroupName = ((EditText)findViewById(R.id.id_fam_edit_detail_bottom)).getText().toString();
        int nameLength = mGroupName.length();

        if (nameLength == 0) {
            return false;
        }

        // 공백 제거
        String removeSpaceResult = null;
        removeSpaceResult = mGroupName.replace(" ", "");
        removeSpaceResult = removeSpaceResult.replace("\n", "");
        int revisionNameLength = removeSpaceResult.length();


        if (revisionNameLength == 0) {
            return false;
        }

        return true ;
    }

    /**
     * Checks the name field i_fam_edt_message and the intro field id_fam_edit_introduce with the
     * same empty and space-only rules as checkTextMessage, returning without feedback if either
     * fails. It then calls famGroupCreate. On success it goes back and asks the native layer to
     * update the scene; on failure it toasts the server message.
     */
    private void requestFamGroupCreate() {
        String mGroupName = ((EditText)findViewById(R.id.i_fam_edt_message)).getText().toString();
        int nameLength = mGroupName.length();

        if (nameLength == 0) {
            return;
        }

        // 공백 제거
        String removeSpaceResult = null;
        removeSpaceResult = mGroupName.replace(" ", "");
        removeSpaceResult = removeSpaceResult.replace("\n", "");
        int revisionNameLength = removeSpaceResult.length();


        if (revisionNameLength == 0) {
            return;
        }

        String mMessage = ((EditText)findViewById(R.id.id_fam_edit_introduce)).getText().toString();
        int msgLength = mMessage.length();

        if (msgLength == 0) {
            return;
        }

        // 공백 제거
        String mRemoveSpaceResult = null;
        mRemoveSpaceResult = mMessage.replace(" ", "");
        mRemoveSpaceResult = mRemoveSpaceResult.replace("\n", "");
        int mRevisionNameLength = mRemoveSpaceResult.length();


        if (mRevisionNameLength == 0) {
            return;
        }

        showLoading(true, "");
        // The unstripped name and message are sent, with an empty string as the third argument.
        FamGroupChatThread.famGroupCreate(mGroupName, mMessage, "", new PocketColonyListener(getActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object responseData) {
                showLoading(false, "");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result.isSuccess()) {
                            goBackScreen();
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_UPDATE_SCENE.value(), "");
                        }else {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
