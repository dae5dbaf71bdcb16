/*
 * Shows a family group chat screen in portrait. Without saved director info it goes to
 * CoverActivity instead; otherwise it scales its header and input controls from a 640-pixel-wide
 * design and puts a FamMessageListFragment into the list container. Sending, notice set and unset,
 * and message delete each call FamGroupChatThread with a PocketColonyListener. On success the
 * listener posts an event on the default EventBus for subscribers to apply; on failure it shows an
 * error dialog on the main thread. Popup results come back through handlePopupButtons, keyed by
 * dialog id, and a message id travels between dialogs as the result value.
 */
package kr.elbeza.minime.activity.sub;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbstractActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.fam.FamMessageListFragment;
import kr.elbeza.minime.activity.fam.event.MessageDeleteEvent;
import kr.elbeza.minime.activity.fam.event.NotificationEvent;
import kr.elbeza.minime.activity.fam.event.SendMessageEvent;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.service.fam.FamGroupChatM;
import kr.elbeza.minime.service.fam.FamGroupChatThread;
import kr.elbeza.minime.service.fam.resultM.NotificationResultM;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks itself only for the back and close header buttons; the send button and the
 * message field get their own anonymous listeners in onCreate.
 */
public class FamGroupChatActivity extends AbstractActivity implements View.OnClickListener
{
	// Intent Action
	public static final String ACTION_CLOSE_ACTIVITY		= FamGroupChatActivity.class.getCanonicalName() + ".ACTION_CLOSE_ACTIVITY";
	/**
	 * Each action is prefixed with the canonical class name, so it cannot collide with another
	 * class's action string.
	 */
	public static final String ACTION_FAM_GROUP_CHAT		= FamGroupChatActivity.class.getCanonicalName() + ".ACTION_FAM_GROUP_CHAT";
	public static final String ACTION_FAM_GROUP_NOTI		= FamGroupChatActivity.class.getCanonicalName() + ".ACTION_FAM_GROUP_NOTI";
	
	// Layout
	public static final int LAYOUT	= R.layout.activity_fam_group_chat;

	// Error request
	public static final int ERROR_NOTIFICATION_RETURN = 1999;
	
	private ImageView iv;
	
	private TextView tv;
	private double SCR_WIDTH = 0;

	private Button btn;
	
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;
	private ListView lv;
	private int omid;
	
	private Button bwrite;
	private TextView tvtextcnt;
	private EditText etcomment;
	private InputMethodManager imm;
	
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams rllp;

	// 코멘트 오류 다이얼로그를 띄운다.
	private Runnable etcommentInvalid = new Runnable()
	{
		@Override
		public void run()
		{
			// Skips the dialog once the activity is finishing, so no dialog is shown on a screen
			// that is being torn down.
			if (!isFinishing())
			{
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_error), getString(R.string.l_comment_err_1), 1, 37748));
			}
		}
	};

	/**
	 * 인텐트를 생성해서 돌려준다.
	 */
	public static Intent newIntent(Context context)
	{
		// Callers get an explicit intent for this activity, built the same way every time.
		Intent intent = new Intent(context, FamGroupChatActivity.class);
		// With CLEAR_TOP, if this activity is already in the task, the activities above it are
		// cleared instead of a second chat screen being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//-----------------------------------------------------
		// 화면 세로모드로 고정.
		//-----------------------------------------------------
		try
		{
			// Any exception here is swallowed, so a failed orientation request never stops the
			// screen from opening.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception e)
		{

		}

		// Runs before setContentView and returns at once, so none of the view setup below runs
		// when the director has no info.
		if(PocketColonyDirector.getInstance().checkInfoExists() == false)
		{
			Intent i = new Intent(this, CoverActivity.class);
			startActivity(i);
			finish();
			return;
		}

		setContentView(LAYOUT);
		
		findViewById(R.id.close_button).setOnClickListener(this);
		
		// Needs the content view already set, because it looks up the header, buttons and list
		// container by id.
		fitLayout();
        
        //-----------------------------------------------------
        // Header Back button
        //-----------------------------------------------------
        ImageButton back = (ImageButton)findViewById(R.id.back_button);
        back.setVisibility(View.VISIBLE);	        
        back.setOnClickListener(this);
		
		FragmentManager fm			= getSupportFragmentManager();
		FamMessageListFragment fragment	= FamMessageListFragment.newInstance();
		
		FragmentTransaction fTransaction = fm.beginTransaction();
		// Replace removes any fragment already in list_container, and the tag lets the fragment be
		// found again by tag.
		fTransaction.replace(R.id.list_container, fragment, FamMessageListFragment.FRAGMENT_TAG);
		fTransaction.commit();
		
		final EditText etMessageBody = (EditText)this.findViewById(R.id.messageBodyField);
		final ImageButton sendButton = (ImageButton)this.findViewById(R.id.sendButton);
		
		// Touching the field posts a SendMessageEvent whose msgtype is CLOSE_KEYBOARD rather than
		// a sent message; returning false lets the field still take focus and place the cursor.
		etMessageBody.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				FamGroupChatM.SendMessageResultData resultData = new FamGroupChatM.SendMessageResultData();
				resultData.msgtype = "CLOSE_KEYBOARD";
				
				EventBus.getDefault().post(new SendMessageEvent(resultData));
				return false;
			}
		});
		
		etMessageBody.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Reads the field, not s, though both hold the same text here.
				String str = etMessageBody.getText().toString();

				if(str.length() > 500)
				{
					// setText runs this watcher again with the cut text. For example, pasting 520
					// characters cuts them to 500, and the second pass takes the last branch and
					// enables the button.
					etMessageBody.setText(str.substring(0, 500));
				}
				else if(str.length() == 0)
				{
					// Empty text disables the button and dims it to 0.7, the same alpha fitLayout
					// gives it at start.
					sendButton.setEnabled(false);
					
					sendButton.setAlpha(0.7f);
				}
				else
				{
					sendButton.setEnabled(true);
					
					sendButton.setAlpha(1.0f);
				}
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The body is read before the field is cleared, because clearing fires the watcher
				// and empties the text.
				final String body = etMessageBody.getText().toString();
				
				// 메시지를 편집창에서 지워준다.
				etMessageBody.setText("");
				
				//-----------------------------------------------------
				// 메시지가 0글자일 때는 전송하지 않는다.
				//-----------------------------------------------------
				if(body.length() == 0)
				{
					// The field is already cleared by this point, so even rejected input is wiped
					// from the field.
					return;
				}
				
				//-----------------------------------------------------
				// 공백 문자만 들어있는가 체크한다.
				//-----------------------------------------------------
				String bodyCheckSpace = body.replace(" ", "");
				// Only spaces and newlines are stripped, so " \n " returns here while a tab still
				// counts as content and is sent.
				bodyCheckSpace = bodyCheckSpace.replace("\n", "");
				if(bodyCheckSpace.length() == 0)
				{
					return;
				}
				
				DebugManager.printLog(body);
				
				FamGroupChatThread.sendMessage(body, new PocketColonyListener(FamGroupChatActivity.this, false)
				{
					@Override
					protected void onComplete(JsonResultModel result, Object data)
					{
						// On success the result data is cast to SendMessageResultData and posted
						// for subscribers to add the message.
						if(result.isSuccess())
						{
							FamGroupChatM.SendMessageResultData resultData = (FamGroupChatM.SendMessageResultData) data;
							EventBus.getDefault().post(new SendMessageEvent(resultData));
						}
						else
						{
							// runOnUiThread posts the dialog to the main thread, or runs it at
							// once if already on it.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, ERROR_NOTIFICATION_RETURN);
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}
					}
				});
			}
		});

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The network check is skipped only when this object is a ConnectCheckActivity.
		if(ConnectCheckActivity.class.isInstance(this) == false)
		{
			Util.checkNetworkStatus(this);
		}
		
		//미디어 볼륨 조정
		try
		{
			AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Direction 0 is AudioManager.ADJUST_SAME and flags 0 show no volume UI, so the music
			// volume level stays where it is.
			amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, 0 );
		}
		catch(Exception e)
		{
			
		}  
		
		// 배경음 재생
		SoundEffectManager.getInstance().resumeBgm();
	}

	@Override
	public void onBackPressed()
	{
		// The keyboard is hidden only when imm is set and is accepting text, and this happens
		// before the default back handling finishes the screen.
		if (imm != null)
		{
			if (imm.isAcceptingText())
			{
				imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
			}
		}
		super.onBackPressed();
	}

	public void onBtnBack(View v)
	{
		// Sends a view-based back request through onBackPressed, so the keyboard is handled the
		// same way.
		onBackPressed();
	}

	@Override
	public void onClose(View v)
	{
		if (imm != null && imm.isAcceptingText())
		{
			imm.hideSoftInputFromWindow(etcomment.getWindowToken(), 0);
		}
		super.onClose(v);
	}

	

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void handlePopupButtons(View v, int dialog, Object resultValue)
	{
		// 37685 is the request code used when the register confirmation is opened in the leader
		// branch below; resultValue is the message id passed along with it.
		if (dialog == 37685)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				PocketColonyListener setNotificationHandler = new PocketColonyListener(this, false)
				{
					@Override
					protected void onComplete(JsonResultModel result, Object data)
					{
						if(result.isSuccess())
						{
							NotificationResultM resultM = (NotificationResultM) data;
							// The event carries resultM.notify, the data the server returned for
							// the new notice.
							EventBus.getDefault().post(new NotificationEvent(resultM.notify));
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, ERROR_NOTIFICATION_RETURN);
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}
					}
				};
				FamGroupChatThread.setNotification((Long) resultValue, setNotificationHandler);
			}
		}
		else if (dialog == 37676)
		{
			// A confirmed unset posts a NotificationEvent with null, so subscribers are told that
			// no notice remains.
			if (v.getId() == R.id.i_btn_positive)
			{
				PocketColonyListener unsetNotificationHandler = new PocketColonyListener(this, false)
				{
					@Override
					protected void onComplete(JsonResultModel result, Object data)
					{
						if(result.isSuccess())
						{
							EventBus.getDefault().post(new NotificationEvent(null));
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, ERROR_NOTIFICATION_RETURN);
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}
					}
				};
				FamGroupChatThread.unsetNotification(unsetNotificationHandler);
			}
		}
		else if (dialog == AbstractCommonDialog.POP_REQ_FAM_GROUP_CHAT_ITEM_SELECT_LEADER)
		{
			// For a leader, the first button opens a two-button confirmation that carries msgid,
			// which returns as resultValue in the 37685 branch; the second copies text and the
			// third only logs.
			if (v.getId() == R.id.i_btn_positive_1)
			{
				Long msgid = (Long) resultValue;
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.fam_group_chat_noti_register_dialog), 2, 37685, msgid));
			}
			else if (v.getId() == R.id.i_btn_negative_1)
			{
				// The result of getSystemService is cast to the older
				// android.text.ClipboardManager, which the content ClipboardManager extends, hence
				// the deprecation suppression.
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies whatever clipboardString the director holds at this moment.
				clipboard.setText(PocketColonyDirector.getInstance().clipboardString);
			}
			else if (v.getId() == R.id.i_btn_uncertain_1)
			{
				DebugManager.printLog("삭제 기능");
			}
		}
		else if (dialog == AbstractCommonDialog.POP_REQ_FAM_GROUP_CHAT_ITEM_SELECT_MEMBER)
		{
			// Members get copy as the first button and a log-only second button, with no notice
			// registration.
			if (v.getId() == R.id.i_btn_positive_1)
			{
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(PocketColonyDirector.getInstance().clipboardString);
			}
			else if (v.getId() == R.id.i_btn_negative_1)
			{
				DebugManager.printLog("삭제 기능");
			}	
		}
		else if (dialog == AbstractCommonDialog.POP_REQ_FAM_GROUP_CHAT_MESSAGE_REMOVE)
		{
			if (v.getId() == R.id.i_btn_positive)
			{
				// Final so the anonymous listener can capture it; after a successful delete the
				// same id goes into MessageDeleteEvent.
				final Long msgid = (Long) resultValue;
				
				PocketColonyListener messageDeleteHandler = new PocketColonyListener(this, false)
				{
					@Override
					protected void onComplete(JsonResultModel result, Object data)
					{
						if(result.isSuccess())
						{
							EventBus.getDefault().post(new MessageDeleteEvent(msgid));
						}
						else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, ERROR_NOTIFICATION_RETURN);
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
								}
							});
						}
					}
				};
				FamGroupChatThread.messageDelete(msgid, messageDeleteHandler);
			}
		}
		else
		{
			// Any other dialog id is left to the base class.
			super.handlePopupButtons(v, dialog, resultValue);
		}
	}
	

    /**
	 * 액티비티의 타이틀을 설정한다. 
	 * @param title 타이틀 텍스트
	 */
	public void setTitle(final String title)
	{
		// Posting to the UI thread lets callers set the title from any thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				TextView titleTextView = (TextView)findViewById(R.id.title);
				titleTextView.setText(title);
			}
		});
	}

	private void fitLayout()
	{
		// With no display metrics the method returns early, and every view keeps its layout-file
		// size and the send button keeps its default alpha.
		if(PC_Variables.getDisplayMetrics(null) == null)
		{
			return;
		}

		// The ratio maps the 640-pixel design width to the real screen. For example, a width of
		// 1080 gives 1.6875, so the 110 header becomes 185 after the int cast truncates 185.625.
		double ration = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
		double nr;
		int ni;

		//-----------------------------------------------------
		// Header
		//-----------------------------------------------------
		// height
		nr = 110.0;
		nr = nr * ration;
		ni = (int)nr;

		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.l_header), ni);

		// back_button
		nr = 18.0;
		nr = nr * ration;
		int bx = (int)nr;

		nr = 12.0;
		nr = nr * ration;
		int by = (int)nr;

		nr = 40.0;
		nr = nr * ration;
		int bw = (int)nr;

		nr = 57.0;
		nr = nr * ration;
		int bh = (int)nr;
		// At width 1080 the back button's 18, 12, 40 and 57 become 30, 20, 67 and 96.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.back_button), bx, by, bw, bh);
		
		// close_button
		nr = 585.0;
		nr = nr * ration;
		bx = (int) nr;
		nr = 24.0;
		nr = nr * ration;
		by = (int) nr;
		nr = 32.0;
		nr = nr * ration;
		bw = (int) nr;
		nr = 30.0;
		nr = nr * ration;
		bh = (int) nr;
		// At width 1080 the close button's x becomes 987 (987.1875 truncated), placing it near the
		// right edge.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.close_button), bx, by, bw, bh);
    	
		//-----------------------------------------------------
		// Send Button
		//-----------------------------------------------------
		nr = 87.0;
		nr = nr * ration;
		bw = (int)nr;
		
		nr = 52.0;
		nr = nr * ration;
		bh = (int)nr;
		
		// Only the size is computed here; the send button is 87 by 52 design pixels.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.sendButton), -100000, -100000, bw, bh);
		
		//-----------------------------------------------------
		// Send message field
		//-----------------------------------------------------
		nr = 520.0;
		nr = nr * ration;
		bw = (int)nr;
		
		// 버튼과 같은 높이로 만든다.
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.messageBodyField), -100000, -100000, bw, bh);
		
		//-----------------------------------------------------
		// 전송 버튼을 반투명으로 시작한다.
		//-----------------------------------------------------
		ImageButton sendButton = (ImageButton)this.findViewById(R.id.sendButton);
		// The watcher only runs after the first edit, so the empty field's dimmed send button has
		// to be set up here.
		sendButton.setAlpha(0.7f);
		
		//-----------------------------------------------------
		// List container
		//-----------------------------------------------------
		nr = 15.0;
		nr = nr * ration;
		bh = (int)nr;
		// Only the bottom margin is computed, 15 design pixels, which is 25 at width 1080.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.list_container), -100000, -100000, -100000, bh);
	}

	private void removeMessage(FamGroupChatM.MessageListResultData.Item item)
	{

	}
	
	@Override
	public void onClick(View view) 
	{
		// The click sound plays for every click, before the id is checked.
		SoundEffectManager.getInstance().playSoundEffects(0);
		
	    switch(view.getId())
	    {
	        case R.id.back_button:
	        {
	        	//-----------------------------------------------------
	        	// 액티비티 종료를 알린다.
	        	//-----------------------------------------------------
	        	Intent broadcastIntent = new Intent(FamGroupChatActivity.ACTION_CLOSE_ACTIVITY);
	    		// LocalBroadcastManager delivers this only to receivers inside this app process.
	    		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	        	
	            finish();
	        	break;
	        }
	        case R.id.close_button: 
	        {
	        	//-----------------------------------------------------
	        	// 액티비티 종료를 알린다.
	        	//-----------------------------------------------------
	        	Intent broadcastIntent = new Intent(FamGroupChatActivity.ACTION_CLOSE_ACTIVITY);
	    		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	        	
	        	finish();
	    		// finish only schedules destruction, so this native call still runs; it sends
	    		// SET_CLOSE_POPUP with an empty string, which back does not do.
	    		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CLOSE_POPUP.value(),"");
	    		break;
	        }
	    }
	}
}
