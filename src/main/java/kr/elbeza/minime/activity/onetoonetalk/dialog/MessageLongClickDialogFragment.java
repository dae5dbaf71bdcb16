/*
 * Shows a long-press menu for one chat message and acts on the chosen row. showMe replaces any
 * earlier instance and packs the message's fuid, mail id, ownership flag and text into the
 * arguments, which onCreate copies into fields. The rows come from a string-array resource. Row 0
 * copies the text to the clipboard locally, while row 1 returns the identifiers to the target
 * fragment as Intent extras with Activity.RESULT_OK. Every row press dismisses the dialog.
 */
package kr.elbeza.minime.activity.onetoonetalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kr.elbeza.minime.R;
import kr.elbeza.minime.common.util.ClipboardUtil;
import kr.elbeza.minime.utility.SoundEffectManager;

public class MessageLongClickDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "MessageLongClickDialogFragment";

    private static final String DIALOG_TAG = "MessageLongClickDialogFragment";

    /**
     * These public keys are also the Intent extra names in the result, so the target reads fuid,
     * itsme and mailid with the same constants.
     */
    public static final String ARG_PARAM_FUID = "arg_param_fuid";
    public static final String ARG_PARAM_ITSME = "arg_param_itsme";
    public static final String ARG_PARAM_MAILID = "arg_param_mailid";

    /**
     * Kept private because the text is used only by the copy action and is never returned.
     */
    private static final String ARG_PARAM_TEXT = "arg_param_text";

    private ArrayAdapter<String> mAdapter;

    private int mFuid;
    private boolean mItsme;
    private long mMailid;

    private CharSequence mText;

    public static MessageLongClickDialogFragment findMe(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(DIALOG_TAG);
        if (f != null && f instanceof MessageLongClickDialogFragment) {
            return (MessageLongClickDialogFragment) f;
        }
        return null;
    }

    public static void hideMe(FragmentManager fm) {
        MessageLongClickDialogFragment df = findMe(fm);
        if (df != null) {
            df.dismissAllowingStateLoss();
        }
    }

    public static void showMe(FragmentManager fm, Fragment target, int targetreqeust, int fuid, long mailid, boolean itsme, CharSequence text) {
        hideMe(fm);
        MessageLongClickDialogFragment f = newInstance(target, targetreqeust, fuid, mailid, itsme, text);
        f.show(fm, DIALOG_TAG);
    }

    public static MessageLongClickDialogFragment newInstance(Fragment target, int targetreqeust, int fuid, long mailid, boolean itsme, CharSequence text) {
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_FUID, fuid);
        args.putLong(ARG_PARAM_MAILID, mailid);
        args.putBoolean(ARG_PARAM_ITSME, itsme);
        args.putCharSequence(ARG_PARAM_TEXT, text);

        MessageLongClickDialogFragment fragment = new MessageLongClickDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(target, targetreqeust);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mFuid = args.getInt(ARG_PARAM_FUID);
            mItsme = args.getBoolean(ARG_PARAM_ITSME);
            mMailid = args.getLong(ARG_PARAM_MAILID);
            // Keys missing from the Bundle leave 0, false, 0 and null; a null text just makes the
            // copy row do nothing.
            mText = args.getCharSequence(ARG_PARAM_TEXT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Dialog dialog = new Dialog(activity);

        // Touching outside or pressing back closes the menu without calling the target.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.fragment_dialog_message_long_click);

        Resources resources = getResources();
        // The row order in this array must match the positions handled in onItemClick: 0 copies, 1
        // sends the identifiers to the target.
        String[] items = resources.getStringArray(R.array.onetoonetalk_message_long_click_menu_items);
        mAdapter = new ArrayAdapter<String>(activity, R.layout.fragment_dialog_message_long_click_list_item, items);

        ListView listView = (ListView) dialog.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundEffectManager.getInstance().playSoundEffects(0);

        FragmentActivity activity = getActivity();
        switch (position) {
            case 0: // copy
                // Empty or null text skips both the clipboard write and the toast, but the dialog
                // still closes.
                if (!TextUtils.isEmpty(mText)) {
                    ClipboardUtil.setText(activity, mText);
                    Toast.makeText(activity, R.string.onetoonetalk_copy_success, Toast.LENGTH_LONG).show();
                }
                break;
            case 1:
                Fragment targetFragment = getTargetFragment();
                if (targetFragment != null) {
                    // The request code lets the target tell this result apart from other dialogs
                    // it launched.
                    int targetRequestCode = getTargetRequestCode();
                    Intent data = new Intent();
                    data.putExtra(ARG_PARAM_FUID, mFuid);
                    data.putExtra(ARG_PARAM_ITSME, mItsme);
                    data.putExtra(ARG_PARAM_MAILID, mMailid);
                    targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, data);
                }
                break;
        }
        // Runs for every position, including ones the switch does not handle, so any row press
        // closes the menu.
        dismissAllowingStateLoss();
    }
}
