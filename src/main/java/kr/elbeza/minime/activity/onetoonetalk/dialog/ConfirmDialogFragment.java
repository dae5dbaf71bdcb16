/*
 * Shows a two-button alert that asks the user to confirm an action and reports the choice to a
 * target fragment through its onActivityResult. Callers use showMe. It dismisses any dialog
 * already under the shared tag, builds a new instance that carries the message resource and delete
 * flag in its arguments Bundle, and shows it only while the target's activity is alive. onCreate
 * copies those arguments into fields before onCreateDialog uses them to choose button labels. A
 * button press and a cancel both end in onClick, which plays a sound, passes the button constant
 * as the result code and dismisses.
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

public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "ConfirmDialogFragment";

    /**
     * The one tag under which the fragment is added, so findMe, hideMe and showMe all refer to the
     * same single instance.
     */
    private static final String DIALOG_TAG = "ConfirmDialogFragment";

    private static final String ARG_PARAM_MESSAGE_RESOURCE_ID = "arg_param_message_resource_id";
    private static final String ARG_PARAM_IS_DELETE = "arg_param_is_delete";

    private int mMessageResourceId;
    private boolean mIsDelete;

    /**
     * Returns the instance registered under DIALOG_TAG, or null when none is added or the tag
     * belongs to another fragment type.
     */
    public static ConfirmDialogFragment findMe(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(DIALOG_TAG);
        if (f != null && f instanceof ConfirmDialogFragment) {
            return (ConfirmDialogFragment) f;
        }
        return null;
    }

    public static void hideMe(FragmentManager fm) {
        ConfirmDialogFragment df = findMe(fm);
        if (df != null) {
            // The state-loss variant lets this run after the host has saved its state, where a
            // plain dismiss would throw.
            df.dismissAllowingStateLoss();
        }
    }

    public static void showMe(FragmentManager fm, Fragment target, int targetreqeust, int messageResourceId) {
        showMe(fm, target, targetreqeust, messageResourceId, false);
    }

    public static void showMe(FragmentManager fm, Fragment target, int targetreqeust, int messageResourceId, boolean isDelete) {
        hideMe(fm);
        ConfirmDialogFragment f = newInstance(target, targetreqeust, messageResourceId, isDelete);
        // target must be non-null here. When its activity is gone or finishing, the instance is
        // built but never shown, so the target gets no result.
        if (target.getActivity() != null && !target.getActivity().isFinishing()) {
            f.show(fm, DIALOG_TAG);
        }
    }

    public static ConfirmDialogFragment newInstance(Fragment target, int targetreqeust, int messageResourceId) {
        return newInstance(target, targetreqeust, messageResourceId, false);
    }

    public static ConfirmDialogFragment newInstance(Fragment target, int targetreqeust, int messageResourceId, boolean isDelete) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_MESSAGE_RESOURCE_ID, messageResourceId);
        args.putBoolean(ARG_PARAM_IS_DELETE, isDelete);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        // The request code comes back unchanged as the first argument of the target's
        // onActivityResult.
        fragment.setTargetFragment(target, targetreqeust);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // If a key is missing, the message id falls back to 0 and the reload/cancel labels are
            // used.
            mMessageResourceId = args.getInt(ARG_PARAM_MESSAGE_RESOURCE_ID, 0);
            mIsDelete = args.getBoolean(ARG_PARAM_IS_DELETE, false);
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
        // The delete flag only swaps labels. Both variants report BUTTON_POSITIVE (-1, the same
        // value as Activity.RESULT_OK) or BUTTON_NEGATIVE (-2).
        if (mIsDelete) {
            builder.setPositiveButton(R.string.onetoonetalk_button_remove, this);
            builder.setNegativeButton(R.string.onetoonetalk_button_no, this);
        } else {
            builder.setPositiveButton(R.string.onetoonetalk_button_reload, this);
            builder.setNegativeButton(R.string.onetoonetalk_button_cancel, this);
        }

        builder.setOnCancelListener(this);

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
            // The Intent is null, so the target tells answers apart only by resultCode, for
            // example -1 for the positive button.
            targetFragment.onActivityResult(getTargetRequestCode(), which, null);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel such as a back press is reported as the negative button, so the target receives
        // -2 just as if the user had declined.
        this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * The two-argument builder constructor needs API 11. The annotation narrows lint's check, and
     * the caller only reaches this when Util.hasHoneycomb() holds.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static AlertDialog.Builder getAlerBuilderOverHoneycomb(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }
}
