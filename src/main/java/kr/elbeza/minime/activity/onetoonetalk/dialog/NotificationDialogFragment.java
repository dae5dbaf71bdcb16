/*
 * Shows a one-button alert with a message resource and reports the press to an optional target
 * fragment. showMe removes any instance under the same tag, then shows a new one whose message id
 * travels in the arguments and is read back in onCreate. The OK button's which value,
 * DialogInterface.BUTTON_POSITIVE, is passed as the result code with null data.
 */
package kr.elbeza.minime.activity.onetoonetalk.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kr.elbeza.minime.R;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.Util;

public class NotificationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "NotificationDialogFragment";

    private static final String DIALOG_TAG = "NotificationDialogFragment";

    /**
     * This argument key is used only between newInstance and onCreate.
     */
    private static final String ARG_PARAM_MESSGE_RESOURCE_ID = "arg_param_messge_resource_id";

    private int mMessageResourceId;

    public static NotificationDialogFragment findMe(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(DIALOG_TAG);
        if (f != null && f instanceof NotificationDialogFragment) {
            return (NotificationDialogFragment) f;
        }
        return null;
    }

    public static void hideMe(FragmentManager fm) {
        NotificationDialogFragment df = findMe(fm);
        if (df != null) {
            df.dismissAllowingStateLoss();
        }
    }

    public static void showMe(FragmentManager fm, Fragment target, int targetreqeust, int messageResourceId) {
        hideMe(fm);
        NotificationDialogFragment f = newInstance(target, targetreqeust, messageResourceId);
        // The target may be null, as in CreateMessageDialogFragment's failure notice; the press is
        // then reported to nobody.
        f.show(fm, DIALOG_TAG);
    }

    public static NotificationDialogFragment newInstance(Fragment target, int targetreqeust, int messageResourceId) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_MESSGE_RESOURCE_ID, messageResourceId);

        NotificationDialogFragment dialog = new NotificationDialogFragment();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, targetreqeust);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves the message id at 0.
            mMessageResourceId = args.getInt(ARG_PARAM_MESSGE_RESOURCE_ID, 0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = null;
        if (Util.hasHoneycomb()) {
            builder = getAlerBuilderOverHoneycomb(activity);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        builder.setMessage(mMessageResourceId);
        // There is a single button and no cancel listener, so a back press closes the dialog
        // without telling the target.
        builder.setPositiveButton(R.string.onetoonetalk_button_ok, this);

        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // sound effect
        SoundEffectManager.getInstance().playSoundEffects(0);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            // The result code is BUTTON_POSITIVE (-1). AlertDialog closes itself after the button
            // handler returns, so this method does not dismiss.
            targetFragment.onActivityResult(getTargetRequestCode(), which, null);
        }
    }

    /**
     * The API 11 constructor is reached only when Util.hasHoneycomb() holds at the single call
     * site.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static AlertDialog.Builder getAlerBuilderOverHoneycomb(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }
}
