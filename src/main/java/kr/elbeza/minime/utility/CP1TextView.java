/*
 * Bridges native code and an Android EditText by exchanging protobuf Envelop messages. The
 * constructor indexes public @Action methods whose first parameter is a protobuf Message, keyed by
 * the nested name of that parameter type. recvFromNative parses an Envelop, remembers its
 * recvObject and decodes the body into the matching type. It then runs the handler on the UI
 * thread and waits up to one second for it, returning any _responseMessage bytes. Handlers create,
 * show, move, read and detach an off-screen EditText. User commits go back through
 * innerDelegateCP1TextView, which calls native delegateCP1TextView on the GL thread. Init must run
 * before the other handlers, because they dereference _editText.
 */
package kr.elbeza.minime.utility;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.proto.CP1TextViewProto;

import kr.elbeza.minime.DebugManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CP1TextView implements TextWatcher {

	/**
	 * Implemented natively; it receives serialized Envelop bytes built by
	 * innerDelegateCP1TextView.
	 */
	native static public void delegateCP1TextView(byte[] data);
	/**
	 * Marks handler methods for the constructor to register. RUNTIME retention is needed so
	 * getAnnotation can see the annotation.
	 */
	@Target(ElementType.METHOD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Action{};

	private Cocos2dxActivity _activity;
	private EditText _editText;
	/**
	 * Receiver id from the last parsed Envelop. Zero means none has arrived yet, and
	 * innerDelegateCP1TextView then sends nothing.
	 */
	private long _recvObject;
	/**
	 * Reply set by a handler on the UI thread and read by recvFromNative after the wait; null
	 * means no reply.
	 */
	private Message _responseMessage;
	private boolean _isSingleline; 
	/**
	 * Keyed by the simple nested name. For example, a parameter of type CP1TextViewProto.Init has
	 * the binary name ending in CP1TextViewProto$Init and is stored under "Init".
	 */
	private Map<String, Method> _methodMap = new HashMap<String, Method>();
	/**
	 * True while a dispatched handler is pending. It is volatile because the UI thread writes it
	 * and the calling thread reads it.
	 */
	private volatile boolean _calling;
	
	/**
	 * Static counter shared by all instances, incremented on each recvFromNative call.
	 */
	static int _systemIndex = 0;
	
	public CP1TextView() {
		DebugManager.printLog("textview_dev", "is this creating???");
		
		_activity = JNIInterface
				.getActivity();
		_recvObject = 0;
		for (Method m : this.getClass().getMethods()) {
			Class<?> cls[] = m.getParameterTypes();
			if (cls.length == 0)
				continue;
			Annotation a = m.getAnnotation(Action.class);
			if (a != null) {
				// Only methods whose first parameter is a protobuf Message are registered; other
				// @Action methods are skipped.
				if (Message.class.isAssignableFrom(cls[0])) {
					_methodMap.put(cls[0].getName().split("\\$", 0)[1], m);
				}
			}
		}
		_calling = false;
	}
	
	public void innerDelegateCP1TextView(Message msg) {
		// Without a receiver id from an earlier recvFromNative there is no target, so the message
		// is dropped.
		if(_recvObject == 0) return;
		CP1TextViewProto.Envelop.Builder builder = CP1TextViewProto.Envelop.newBuilder();
		// Uses the descriptor's short name, the same form as the keys of _methodMap.
		builder.setMessageName(msg.getDescriptorForType().getName());
		builder.setMessageBody(msg.toByteString());
		builder.setRecvObject(_recvObject);
		final byte[] data = builder.build().toByteArray();
		
		// The native delegate runs on the GL thread, not on the UI thread where handlers run.
		_activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				delegateCP1TextView(data);
			}
		});
	}
	
	public byte[] recvFromNative(final byte[] data) {
		++_systemIndex;
		// A call made while a handler is still pending, for example after an earlier wait timed
		// out, is refused with null.
		if(_calling) {
			DebugManager.printError("invalid call");
			return null;
		}

		try {
			CP1TextViewProto.Envelop envelop = CP1TextViewProto.Envelop.parseFrom(data);
			_recvObject = envelop.getRecvObject();
			final Method m = _methodMap.get(envelop.getMessageName());
			if(m == null) {
				DebugManager.printError("method " + envelop.getMessageName() + " not found");
				return null;
			}
			
			Class<?> cls[] = m.getParameterTypes();
			
			// getDefaultInstance is the static factory on generated protobuf classes. Its builder
			// merges the body bytes, giving an instance of the exact parameter type.
			Message msg = (Message) cls[0].getMethod("getDefaultInstance").invoke(null);
			Message.Builder b = msg.newBuilderForType();
			b.mergeFrom(envelop.getMessageBody());
			final Message param = b.build();
			// Set before posting, so the wait below cannot miss the handler's notify. The handler
			// clears the flag under the same lock that guards the check below.
			_calling = true;
			// Cleared so that a reply left by an earlier call is not returned for this one.
			_responseMessage = null;
			
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						m.invoke(CP1TextView.this, param);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} finally {
						synchronized (CP1TextView.this) {
							_calling = false;
							CP1TextView.this.notify(); 
						}
					}
				}
			});
			
			synchronized (this) {
				if(_calling) {
					try {
						// Waits at most 1000 ms. After a timeout the handler may still be running
						// and _calling stays true, so the reply read below is whatever exists at
						// that moment.
						this.wait(1000);
						// if time expired, it means RPC exception or something
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Only the Pos and GetText handlers set a reply; the other handlers lead to null.
			if(_responseMessage != null)
				return _responseMessage.toByteArray();
			else
				return null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
		
		// Reached only after one of the caught reflection or parsing exceptions.
		return null;
	}
	
	/**
	 * Empty handler, registered under "Envelop".
	 */
	@Action
	public void action(CP1TextViewProto.Envelop msg) {}


	
	/**
	 * Creates the EditText, wraps it in a new RelativeLayout added over the activity content, and
	 * wires up commit handling. Every other handler depends on this having run.
	 */
	@Action
	public void action(CP1TextViewProto.Init msg) {
		DebugManager.printLog("OK");
		LayoutInflater inflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_editText = new EditText(_activity.getBaseContext());
		_editText.addTextChangedListener(this);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		RelativeLayout layer = new RelativeLayout(_activity);
		
		RelativeLayout.LayoutParams tramp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 화면 밖에 배치
		tramp.setMargins(-10000, -10000, 0, 0);
	    
		
		// Pos later replaces these off-screen margins with real coordinates.
		_editText.setLayoutParams(tramp);
		_editText.setWidth((int) msg.getDimensionX());
		_editText.setHeight((int) msg.getDimensionY());
		_editText.setHint(msg.getPlaceholder());
		// Requested padding is widened by fixed amounts. For example, all-zero padding becomes 6,
		// 6, 2, 2 pixels for left, top, right and bottom.
		int paddingLeft = msg.getPaddingLeft() + 6;
		int paddingTop = msg.getPaddingTop() + 6;
		int paddingRight = msg.getPaddingRight() + 2;
		int paddingBottom = msg.getPaddingBottom() + 2;
		_editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		_editText.setBackgroundColor(0); // transparent
		// Builds an opaque ARGB color with alpha 0xff in the top byte. For example, R=255, G=0,
		// B=0 gives 0xFFFF0000.
		_editText.setTextColor(0xff << 24 | msg.getTextColorR() << 16 | msg.getTextColorG() << 8 | msg.getTextColorB());
		_editText.setHintTextColor(_editText.getCurrentTextColor());
		_editText.setGravity(Gravity.TOP);
		// The font size is applied as raw pixels, not scaled units.
		_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, msg.getFontSize());
		
		if (msg.getMultiline() == false){
			// to change enter to return
			if (msg.getKeyboardType() == CP1TextViewProto.Init.KeyboardType.NORMAL){
				// NORMAL and SEARCH get the same IME action, while NUMBER changes only the input
				// type.
				_editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			} else if (msg.getKeyboardType() == CP1TextViewProto.Init.KeyboardType.SEARCH) {
				_editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			} else if (msg.getKeyboardType() == CP1TextViewProto.Init.KeyboardType.NUMBER) {
				_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			if (msg.getEnterLabel() != null && msg.getEnterLabel().length() > 0) {
				// Custom action id 100 is one of the ids the editor-action listener below accepts.
				_editText.setImeActionLabel(msg.getEnterLabel(), 100);
			}
			
			_editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {  
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
					
					// A commit happens on an IME action with no key event, or on an enter or
					// soft-left key event. Clearing focus lets the focus listener hide the
					// keyboard, and the current text is sent to native as
					// DelegateAfterTextChanged.
					if (
						(
							event == null && 
							(actionId == EditorInfo.IME_ACTION_SEARCH ||
							actionId == EditorInfo.IME_ACTION_NEXT ||
							actionId == EditorInfo.IME_ACTION_DONE ||
							actionId == 100)
						) 
						|| 
						(
							event != null && 
							(event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT ||
							event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
						)
					) 
					{
					
						_editText.clearFocus();
						CP1TextViewProto.DelegateAfterTextChanged.Builder abuilder = CP1TextViewProto.DelegateAfterTextChanged.newBuilder();
						abuilder.setText(_editText.getText().toString());
						innerDelegateCP1TextView(abuilder.build());
						return true;   
					}
					
					// Other actions are left to default handling.
					return false;   
				}
			});
		}
		
		InputFilter[] FilterArray = new InputFilter[1];
		// Caps the text at getMaxLength characters; a value of 0 would reject every character
		// typed.
		FilterArray[0] = new InputFilter.LengthFilter(msg.getMaxLength());
		_editText.setFilters(FilterArray);
		
		if (msg.getMultiline()) {
			_isSingleline = false;
		} else {
			_editText.setSingleLine();// 싱글라인 설정
			// Single-line mode also makes the key listener below treat enter as a commit.
			_isSingleline = true;
		}
		_editText.setCursorVisible(true);
		
		layer.addView(_editText);
		_activity.addContentView(layer, lp);
		// Starts INVISIBLE, so it is laid out but not shown; a false initVisible turns it GONE at
		// the end.
		_editText.setVisibility(View.INVISIBLE);

		String hint = msg.getPlaceholder();
		
		_editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == null) {
					return;
				}
				
				if(hasFocus) {
				    ((TextView)v).setCursorVisible(true);
				} else {
				    ((TextView)v).setCursorVisible(false);
				    InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
				}
			}
		});
		
		_editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back, or enter in single-line mode, commits the text the same way as the editor
				// action and consumes the key event.
				if(
					(event.getKeyCode() == KeyEvent.KEYCODE_BACK ) || 
					(_isSingleline == true && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				) {
					DebugManager.printLog("BACKBUTTON_TEST : " + keyCode + " : " + event);
					_editText.clearFocus();
					CP1TextViewProto.DelegateAfterTextChanged.Builder abuilder = CP1TextViewProto.DelegateAfterTextChanged.newBuilder();
					abuilder.setText(_editText.getText().toString());
					innerDelegateCP1TextView(abuilder.build());
					return true;
				}
				
				return false;
			} 
		});
		if(msg.getInitVisible() == false) _editText.setVisibility(View.GONE);
	}
    
	@Action
	public void action(CP1TextViewProto.Visible msg) {
		// Anything but a true visible flag hides the view with GONE and dismisses the soft
		// keyboard.
		int option = View.GONE;
		if(msg.getVisible()) {
			option = View.VISIBLE;
		}
		
		_editText.setVisibility(option);
		if(msg.getVisible() == false) {
			InputMethodManager imm = 
					(InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
		}
		
		_responseMessage = null;
	}
	
	@Action
	public void action(CP1TextViewProto.Pos msg) {
		// The cast relies on the RelativeLayout params set in Init still being in place.
		RelativeLayout.LayoutParams tramp = (RelativeLayout.LayoutParams) _editText.getLayoutParams();
		// Float coordinates are truncated to whole pixels, so 12.7 becomes 12. They are used as
		// the left and top margins within the layer.
		tramp.setMargins((int)msg.getX(),
						(int)msg.getY(),
						0, 0);
		
		_editText.setLayoutParams(tramp);
		_editText.setVisibility(View.VISIBLE);
		// Echoes the received Pos back as the reply.
		_responseMessage = msg;
	}
	
	@Action
	public void action(CP1TextViewProto.GetText msg) {
		CP1TextViewProto.GetText.Builder abuilder = CP1TextViewProto.GetText.newBuilder();
		abuilder.setText(_editText.getText().toString());
		_responseMessage = abuilder.build();
	}
	
	@Action
	public void action(CP1TextViewProto.OnExit msg) {
		try {
			InputMethodManager imm = 
					(InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
			// The keyboard is hidden, focus is disabled and the view is hidden before detaching.
			// Any exception, such as one from a missing _editText, is only logged.
			_editText.setFocusable(false);
			_editText.setVisibility(View.INVISIBLE);
			
			// The EditText and its layer are detached, so after this Visible, Pos and GetText
			// need a new Init.
			RelativeLayout parent = (RelativeLayout)_editText.getParent();
			if(parent != null) {
				parent.removeView(_editText);
				// Walks up from the layer to its parent and removes the layer, undoing the
				// addContentView from Init.
				ViewGroup root = (ViewGroup)parent.getParent();
				if(root != null) {
					root.removeView(parent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Registered in Init but empty; text reaches native only on a commit or a GetText request.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
