/*
 * Lets the user type a message in a full-screen, title-less dialog and hands the text back to a
 * target fragment. onCreateDialog inflates the layout, scales it to the screen width, wires the
 * cancel and send buttons, and registers this fragment as the text watcher of the edit field. Each
 * edit refreshes a remaining-characters counter and enables send only for non-empty text. Send
 * checks the length again. It either returns the text in an Intent under BUNDLE_MESSAGE with
 * Activity.RESULT_OK, or shows a NotificationDialogFragment with a failure message.
 */
package kr.elbeza.minime.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class CreateMessageDialogFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    @SuppressWarnings("unused")
    private static final String TAG = "CreateMessageDialogFragment";

    private static final String DIALOG_TAG = "CreateMessageDialogFragment";

    /**
     * Public so the target can read the typed text from the result Intent with the same key.
     */
    public static final String BUNDLE_MESSAGE = "bundle_message";

    /**
     * These view fields are assigned in onCreateDialog and read afterwards by the touch handler,
     * the watcher and the click handlers.
     */
    private EditText mMessageEditText;
    private TextView mCounterTextView;
    private ImageButton mSendButton;
    private TextView mTitleTextView;

    public static CreateMessageDialogFragment findMe(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(DIALOG_TAG);
        if (f != null && f instanceof CreateMessageDialogFragment) {
            return (CreateMessageDialogFragment) f;
        }
        return null;
    }

    public static void hideMe(FragmentManager fm) {
        CreateMessageDialogFragment df = findMe(fm);
        if (df != null) {
            df.dismissAllowingStateLoss();
        }
    }

    public static void showMe(FragmentManager fm, Fragment target, int targetreqeust) {
        hideMe(fm);
        CreateMessageDialogFragment f = newInstance(target, targetreqeust);
        // No arguments are stored, so the target fragment and request code are the only state a
        // new instance carries.
        f.show(fm, DIALOG_TAG);
    }

    public static CreateMessageDialogFragment newInstance(Fragment target, int targetreqeust) {
        CreateMessageDialogFragment fragment = new CreateMessageDialogFragment();
        fragment.setTargetFragment(target, targetreqeust);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity act = getActivity();

        Dialog dialog = new Dialog(act) {

            // A touch outside the dialog hides the soft keyboard and is consumed
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                Rect r = new Rect();
                getWindow().getDecorView().getHitRect(r);

                // The decor view's hit rect marks the dialog's area, and touches inside it reach
                // the views through the normal path.
                if (r.contains((int) ev.getX(), (int) ev.getY())) {
                    return super.dispatchTouchEvent(ev);
                }

                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // mMessageEditText is assigned later in onCreateDialog, but touches only arrive
                // after that method has returned.
                inputMethodManager.hideSoftInputFromWindow(mMessageEditText.getWindowToken(), 0);
                return false;
            }

        };

        dialog.setCancelable(true);
        // requestFeature must run before setContentView below, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.fragment_dialog_create_message);
        onContentViewSet(dialog);

        dialog.findViewById(R.id.cancel_button).setOnClickListener(this);
        mSendButton = (ImageButton) dialog.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(this);
        // Send starts disabled because the field starts empty. It is marked selected while
        // disabled, and onTextChanged flips both states once text appears.
        mSendButton.setClickable(false);
        mSendButton.setSelected(true);
        mMessageEditText = (EditText) dialog.findViewById(R.id.comment_edit_text);
        mMessageEditText.addTextChangedListener(this);

        int maxLength = getResources().getInteger(R.integer.onetoone_max_comment_length);
        mCounterTextView = (TextView) dialog.findViewById(R.id.counter_text_view);
        // The counter starts at the full limit, which matches an empty field.
        mCounterTextView.setText(String.valueOf(maxLength));

        return dialog;
    }

    private void onContentViewSet(Dialog dialog) {
        double rate;
        if (PC_Variables.getDisplayMetrics(null) != null) {
            // The scale factor is relative to a 640-pixel-wide design. On a 1080-wide screen, rate
            // is 1.6875, which gives 202x131 buttons and a 54 px title.
            rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
        } else {
            // Without display metrics, the layout keeps its default sizes and mTitleTextView stays
            // null.
            return;
        }
        LayoutUtil.LayoutType layoutType = LayoutUtil.LayoutType.LINEAR;

        int cancelBtnWidth = (int) (rate * 120);
        int cancelBtnHeight = (int) (rate * 78);

        LayoutUtil.setSize(layoutType, dialog.findViewById(R.id.cancel_button), cancelBtnWidth, cancelBtnHeight);
        LayoutUtil.setSize(layoutType, dialog.findViewById(R.id.send_button), cancelBtnWidth, cancelBtnHeight);


        mTitleTextView = (TextView) dialog.findViewById(R.id.compose_title);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (32 * rate));
        // The title height equals the button height, so the header row lines up.
        LayoutUtil.setHeight(layoutType, mTitleTextView, cancelBtnHeight);
    }

    @Override
    public void onClick(View v) {
        SoundEffectManager.getInstance().playSoundEffects(0);

        int id = v.getId();
        switch (id) {
            case R.id.cancel_button:
                onCancelButtonClick();
                break;
            case R.id.send_button:
                onSendButtonClick();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int length = s.length();

        // Fragment.getResources needs the fragment to be attached, so edits that fire while
        // detached are ignored.
        if (!isAdded()) {
            return;
        }

        Resources resources = getResources();
        // A negative remainder means the text is over the limit. With a limit of 100 and 103
        // characters, the counter shows -3 in the error color.
        int remain = resources.getInteger(R.integer.onetoone_max_comment_length) - length;

        int id = R.color.onetoonetalk_text_counter;
        if (remain < 0) {
            id = R.color.onetoonetalk_text_counter_error;
        }

        mCounterTextView.setTextColor(resources.getColor(id));
        mCounterTextView.setText(String.valueOf(remain));

        // Only emptiness controls the button. Over-limit text stays sendable here and is rejected
        // in onSendButtonClick.
        if (length == 0) {
            mSendButton.setClickable(false);
            mSendButton.setSelected(true);
        } else {
            mSendButton.setClickable(true);
            mSendButton.setSelected(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void onCancelButtonClick() {
        // Closes without calling the target, so a cancel delivers no result.
        dismissAllowingStateLoss();
    }

    private void onSendButtonClick() {
        String string = mMessageEditText.getText().toString();
        int maxLength = getResources().getInteger(R.integer.onetoone_max_comment_length);
        // Both rules are checked here: empty or over-limit text never reaches the target.
        if (!TextUtils.isEmpty(string) && string.length() <= maxLength) {
            Intent data = new Intent();
            data.putExtra(BUNDLE_MESSAGE, string);

            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                // The dialog is dismissed only after delivery. With no target, it stays open and
                // the typed text is kept.
                dismissAllowingStateLoss();
            }
        } else {
            // A null target and request code 0 make this notice informational only: its OK press
            // reports to nobody.
            NotificationDialogFragment.showMe(getFragmentManager(), null, 0, R.string.onetoonetalk_fail_message_sent);
        }
    }
}
