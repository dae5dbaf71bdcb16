/*
 * Lets the user enter an event code split over four fields of four characters each, and submit it
 * to the server. getBody builds the views and wires the save button. initList must run after it,
 * because it attaches the per-field text watchers to the fields getBody bound. The watchers move
 * focus forward as fields fill, spread a long paste in the first field over the others, and
 * recheck whether saving is allowed. Saving records the click time and sends the joined code. Its
 * callback shows the reward or error on the UI thread and stores any cooldown the server returns,
 * which _checkSaveButtonEnable reads back from preferences.
 */
package kr.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.event.EventM;
import kr.elbeza.minime.service.setting.SettingM;
import kr.elbeza.minime.service.setting.SettingThread;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.StringUtil;

public class SettingEventCodeHandler extends AbstractBaseListUIHandler
{   
    /**
     * Base text size, multiplied by mFactorSW to get pixels; at a factor of 1.5 it becomes
     * (int)37.5 = 37 px.
     */
    public static final int FONT_SIZE = 25;
    
    private EditText eventcode;
    private EditText etCode1;
    private EditText etCode2;
    private EditText etCode3;
    private EditText etCode4;
    /**
     * Index (1 to 3) of the last field the first watcher filled from a long input. The re-entrant
     * call caused by truncating field 1 reads it to put the cursor at the end of that field, then
     * resets it to 1 so plain typing moves on to field 2.
     */
    private int focusId = 1;
    private EventM.InvitaionMyCodeResultData model;
    private Button saveBtn;
    
    @Override
    public Bitmap getTitleBitmap()
    {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_pcode);
    }

    @Override
    public View getBody(View convertView)
    {
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        
        FrameLayout layout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_eventcode, null);
        int fontSizePx = (int)(FONT_SIZE * mFactorSW);
        
        // Keeps the soft keyboard hidden when the window gets focus; the exit paths also call
        // _hideInput.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // code 텍스트
        TextView tv = (TextView) layout.findViewById(R.id.i_lb_txt_code);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        
        etCode1 = (EditText) layout.findViewById(R.id.l_code_1);
        etCode2 = (EditText) layout.findViewById(R.id.l_code_2);
        etCode3 = (EditText) layout.findViewById(R.id.l_code_3);
        etCode4 = (EditText) layout.findViewById(R.id.l_code_4);
        
        etCode1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        etCode2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        etCode3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        etCode4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        
        // 안내 텍스트
        tv = (TextView) layout.findViewById(R.id.i_lb_eventcode_notice);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        
        // Save 버튼
        saveBtn = (Button) layout.findViewById(R.id.i_btn_save);
        // Save button is 308 by 90 base units scaled by mFactorSW, e.g. 462 by 135 px at a factor
        // of 1.5.
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, saveBtn, (int)(308 * mFactorSW), (int)(90 * mFactorSW));
        
        // The button's enabled state is set only by _checkSaveButtonEnable, so a click here means
        // all four fields passed the length test and no cooldown was running when it last ran.
        saveBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveEventcode();
            }
        });
        
        return layout;
    }
    
    /**
     * Watcher for the first field. Besides rechecking the save button, it spreads input longer
     * than four characters, such as a paste, over the other fields, and advances focus once the
     * field is full.
     */
    private TextWatcher codeEditWatcher1 = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            _checkSaveButtonEnable();
            // Guards against callbacks arriving before getBody has bound the fields.
            if(etCode1 == null)
                return;
            if (s.length() > 4)
            {
                // Cuts the text into 4-character chunks for fields 2, 3 and 4. For "ABCDEFGHIJ",
                // i=1 gives "EFGH" to field 2. i=2 clamps end from 12 to 10 and gives "IJ" to
                // field 3. i=3 is skipped since 10 is not above 12. Characters past the 16th are
                // dropped.
                for (int i = 1; i < 4; i++)
                {
                    if (s.length() > 4 * i)
                    {
                        int end = 4 * i + 4;
                        if (end > s.length())
                            end = s.length();
                        CharSequence subCharS = s.subSequence(4 * i, end);
                        switch (i)
                        {
                            case 1:
                                // setText here also fires codeEditWatcher2, which may move focus
                                // to field 3 when the chunk is full; the later focus steps
                                // override it.
                                etCode2.setText(subCharS);
                                etCode2.requestFocus();
                                break;
                            case 2:
                                etCode3.setText(subCharS);
                                etCode3.requestFocus();
                                break;
                            case 3:
                                etCode4.setText(subCharS);
                                etCode4.requestFocus();
                        }
                        // Remembers the furthest field filled, so the re-entrant call below knows
                        // where to place the cursor.
                        focusId = i;
                    }
                }
                // Must run after the loop. Truncating field 1 to its first four characters
                // re-enters this watcher with a 4-character text, which takes the else branch and
                // uses focusId. In the example above focusId is 2, so the cursor lands at the end
                // of field 3 after "IJ".
                CharSequence subS = s.subSequence(0, 4);
                etCode1.setText(subS);
            }
            else
            {
                // Field 1 counts as full when it has exactly 4 characters that also measure 4
                // after StringUtil.trimOnlySpace. Focus then goes to the field after focusId, with
                // the cursor at the end of its text.
                if(etCode1.getText().toString().length() == 4
                && StringUtil.trimOnlySpace(etCode1.getText().toString()).length() == 4)
                {   
                    switch (focusId)
                    {
                        case 1:
                            etCode2.requestFocus();
                            etCode2.setSelection(etCode2.getText().length());
                            break;
                        case 2:
                            etCode3.requestFocus();
                            etCode3.setSelection(etCode3.getText().length());
                            break;
                        case 3:
                            etCode4.requestFocus();
                            etCode4.setSelection(etCode4.getText().length());
                    }
                }
                // Reset after every short-text call, so a later ordinary edit of field 1 moves
                // focus only to field 2.
                focusId = 1;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    /**
     * Fields 2 and 3 only pass focus to the next field once they are full by the same test as
     * field 1.
     */
    private TextWatcher codeEditWatcher2 = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            _checkSaveButtonEnable();
            if(etCode2 == null)
                return;
            if(etCode2.getText().toString().length() == 4
            && StringUtil.trimOnlySpace(etCode2.getText().toString()).length() == 4)
               etCode3.requestFocus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    private TextWatcher codeEditWatcher3 = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            _checkSaveButtonEnable();
            if(etCode3 == null)
                return;
            if(etCode3.getText().toString().length() == 4
            && StringUtil.trimOnlySpace(etCode3.getText().toString()).length() == 4)
                etCode4.requestFocus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    /**
     * The last field has no next field, so it only rechecks the save button.
     */
    private TextWatcher codeEditWatcher4 = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            _checkSaveButtonEnable();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };
    
    /**
     * Sets the save button state from two checks in order: first a cooldown stored in preferences,
     * then the four field lengths. It runs only when called (initList, any text change, the save
     * callback), so time passing alone does not re-enable the button.
     */
    private void _checkSaveButtonEnable()
    {
        if (this.etCode1 == null || this.etCode2 == null || this.etCode3 == null || this.etCode4 == null)
            return;
            
        //check Time
        long lastClkTime 	   = ResourcesUtil.loadLongPreference("pro_code_t", 0);
        int btnLimitSecs       = ResourcesUtil.loadIntPreference("pro_code_time_limit", 0);
        
        
        DebugManager.printLog("debug03", "lastClkTime: "+lastClkTime);
        DebugManager.printLog("debug03", "btnLimitSecs: "+btnLimitSecs);
        DebugManager.printLog("debug03", "NOW         : "+System.currentTimeMillis());     
            
        // Example: a save at 1,000,000 ms with a 30 s limit keeps the button disabled until
        // 1,030,000 ms, whatever the fields hold.
        if(System.currentTimeMillis() - lastClkTime < btnLimitSecs * 1000)
        {
        	this.saveBtn.setEnabled(false);
        	DebugManager.printLog("debug03", "check : return");
        	return;
        }
        else
        {
        	DebugManager.printLog("debug03", "check : go ahead ");
        }
    	
        // Enabled only when each field measures exactly 4 after StringUtil.trimOnlySpace.
        if(StringUtil.trimOnlySpace(etCode1.getText().toString()).length() == 4 &&
           StringUtil.trimOnlySpace(etCode2.getText().toString()).length() == 4 &&
           StringUtil.trimOnlySpace(etCode3.getText().toString()).length() == 4 &&
           StringUtil.trimOnlySpace(etCode4.getText().toString()).length() == 4)
        {
        	
            this.saveBtn.setEnabled(true);
            DebugManager.printLog("debug03", "set btn : enable ");
        }
        else 
        {
        	this.saveBtn.setEnabled(false);
        	DebugManager.printLog("debug03", "set btn : disable ");
        }
    }
    
    @Override
    public void initList(ListView listView, Bundle data)
    {
        // Slides in from the right; onBackPressed plays the reverse when leaving.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        // Watchers are attached here, after getBody has bound the fields, and then the button
        // state is set once for the current text and stored cooldown.
        etCode1.addTextChangedListener(codeEditWatcher1);
        etCode2.addTextChangedListener(codeEditWatcher2);
        etCode3.addTextChangedListener(codeEditWatcher3);
        etCode4.addTextChangedListener(codeEditWatcher4);
        _checkSaveButtonEnable();
    }

    @Override
    public void finalize()
    {
        // Hides the soft keyboard, as the back and close paths also do.
        _hideInput();
    }

    @Override
    public boolean onBackPressed()
    {
        // Hides the keyboard before finishing, then plays the reverse of the entry slide; returns
        // true after handling the press itself.
        _hideInput();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }

    @Override
    public boolean onClosePressed()
    {
        _hideInput();
        closeActivity();
        return true;
    }
    
    private void _hideInput()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method reports it is accepting text, passing each
        // field's window token in turn.
        if (imm != null && imm.isAcceptingText() == true)
        {
            imm.hideSoftInputFromWindow(etCode1.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etCode2.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etCode3.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(etCode4.getWindowToken(), 0);
        }
    }
    
  private void saveEventcode()
  {
  	
  	 // The click time is saved before the request, so the cooldown counts from the click. It still
  	 // applies if the request fails, combined with whatever limit was stored earlier.
  	 ResourcesUtil.saveLongPreference("pro_code_t", System.currentTimeMillis());
       // The code sent is the four field texts joined in order, e.g. "ABCD"+"EFGH"+"IJKL"+"MNOP".
       SettingThread.updatePromoCode(etCode1.getText().toString() + etCode2.getText().toString() + etCode3.getText().toString() + etCode4.getText().toString(), 
               new PocketColonyCompleteListener()
               {
                   @Override
                   public void onCompleteAction(final JsonResultModel result)
                   {
                       // Result handling is posted to the UI thread because it shows dialogs and
                       // changes the button.
                       runOnUiThread(new Runnable()
                       {
                           @Override
                           public void run()
                           {
                               if (result.success)
                               {
                                   SettingM.CodePromoResultData resultData = (SettingM.CodePromoResultData) result.getResultData();
                                   // A reward is shown only when the server reports rewardSuccess
                                   // with at least one reward type, and only the first type is
                                   // used.
                                   if (resultData.rewardSuccess && resultData.rewardType != null && resultData.rewardType.size() > 0)
                                   {
                                       String rewardType = resultData.rewardType.get(0);
                                       // Type "D" shows the donut message with resultData.dona;
                                       // any other type is looked up in resultData.items.
                                       if (rewardType.equals("D"))
                                       {
                                           showDialog(
                                                   AbstractCommonDialog.DID_NOTIFICATION,
                                                   NotificationDialog.makeBundle(getString(R.string.l_event_result_title),
                                                           getString(R.string.l_event_result_desp_dona, resultData.dona, " donuts"), 1));
                                       }
                                       else
                                       {
                                           // showDialog runs once for every item whose tp equals
                                           // the first reward type. P, A, R and F each pick their
                                           // own message text, and any other type uses the default
                                           // text, all with the item name.
                                           for (SettingM.Item item : resultData.items)
                                           {
                                               if (item.tp.equals(rewardType))
                                               {
                                                   switch (item.tp)
                                                   {
                                                       case "P":
                                                           showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                                                   NotificationDialog.makeBundle(getString(R.string.l_event_result_title), getString(R.string.l_event_result_p, item.name), 1));
                                                           break;
                                                           
                                                       case "A":
                                                           showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                                                   NotificationDialog.makeBundle(getString(R.string.l_event_result_title), getString(R.string.l_event_result_a, item.name), 1));
                                                           break;
                                                           
                                                       case "R":
                                                           showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                                                   NotificationDialog.makeBundle(getString(R.string.l_event_result_title), getString(R.string.l_event_result_r, item.name), 1));
                                                           break;
                                                           
                                                       case "F":
                                                           showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                                                   NotificationDialog.makeBundle(getString(R.string.l_event_result_title), getString(R.string.l_event_result_f, item.name), 1));
                                                           break;
                                                           
                                                       default:
                                                           showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                                                   NotificationDialog.makeBundle(getString(R.string.l_event_result_title),
                                                                           getString(R.string.l_event_result_default, item.name), 1));
                                                           break;
                                                   }
                                               }
                                           }
                                       } 
                                   } 
                                   else 
                                   {                                	   
                                       // The request succeeded but gave no reward. The server
                                       // message is shown as an error, and its limitsecs becomes
                                       // the new cooldown, or 0 to clear it.
                                       showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), resultData.message, 1));
                                       if (resultData.limitsecs > 0) 
                                       {
                                           ResourcesUtil.saveIntPreference("pro_code_time_limit", resultData.limitsecs);
                                       } 
                                       else 
                                       {
                                           ResourcesUtil.saveIntPreference("pro_code_time_limit", 0);
                                       }
                                   }
                                   _checkSaveButtonEnable();
                               } else
                               {
                                   // On request failure the stored limit is left as it was, so
                                   // together with the pro_code_t just saved, an earlier cooldown
                                   // applies again.
                                   showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), result.getMessage(), 1));
                               }
                               
                               // Both outcomes end by hiding the loading indicator and rechecking
                               // the button against the newly stored cooldown.
                               showLoading(false, "");
                               _checkSaveButtonEnable();
                           }
                       });
                   }
               });
       
       // Loading is shown after the request is handed off; the callback hides it.
       showLoading(true, "");
  }

    /**
     * Only a body view is built; the top, header, footer and bottom hooks all return null.
     */
    @Override
    public View getTop()
    {
        return null;
    }

    @Override
    public View getHeader()
    {
        return null;
    }

    @Override
    public View getFooter()
    {
        return null;
    }

    @Override
    public View getBottom()
    {
        return null;
    }

	/**
	 * No list rows exist on this screen; the whole form is the view from getBody.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public boolean handleButtons(View view) {
		return false;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
		
	};
}
