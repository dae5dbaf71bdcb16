package kr.elbeza.minime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that tells its listener about the back key while the keyboard is up, before the
 * keyboard takes the key for itself.
 */
public class CCNEditText extends EditText {

	public interface OnBackKeyListener {
		/** True when the listener took the key. */
		boolean onBackKey(CCNEditText edit, int keyCode, KeyEvent event);
	}

	private OnBackKeyListener onBackKeyListener;

	public CCNEditText(Context context) {
		super(context);
	}

	public CCNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBackKeyListener(OnBackKeyListener listener) {
		onBackKeyListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && onBackKeyListener != null
				&& onBackKeyListener.onBackKey(this, keyCode, event)) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
