/*
 * Wraps Android runtime permissions. It finds which requested permissions are not yet granted and
 * asks for them under a request code. It then checks the grant results and builds dialog argument
 * Bundles chosen by request code. Its last step opens the app's system settings page. Request
 * codes are REQ_BASE plus an offset, and checkPermissionRequestCode tells them apart from other
 * codes. The class keeps no state; the Bundle keys "message", "buttons", "userdata" and
 * "buttonNames" are the contract with whatever shows the dialog.
 */
package kr.elbeza.minime.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.R;

public class PermissionUtil
{
    /**
     * Request codes are offsets from REQ_BASE; checkPermissionRequestCode accepts the whole range
     * 100 to 105, not only these three constants.
     */
    public static final int REQ_BASE = 100;
    public static final int REQ_PERMISSION_STORAGE = REQ_BASE + 1;
    public static final int REQ_PERMISSION_CAMERA = REQ_BASE + 2;
    public static final int REQ_PERMISSION_LOCATION = REQ_BASE + 4;

	/**
	 * Requests only the permissions not yet granted. It returns true when none are missing and
	 * false after sending a request, whose outcome then arrives through the activity's
	 * permission-result callback. If the activity is finishing, no request is made and true is
	 * returned even when permissions are missing.
	 */
	public static boolean checkAndRequestPermmision(Activity activity, int requestCode, String... permisions)
	{
		String[] listPermissionsNeeded = getRequiredPermissions(activity, permisions);
		if (listPermissionsNeeded.length > 0 && !activity.isFinishing())
		{
			ActivityCompat.requestPermissions(activity, listPermissionsNeeded, requestCode);
			return false;
		}
		return true;
	}

    /**
     * A call with exactly one String resolves to this overload rather than the varargs one. The
     * return contract is the same: false only when a request was actually sent.
     */
    public static boolean checkAndRequestPermmision(Activity activity, int requestCode, String permission)
    {
        if(!activity.isFinishing())
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                return false;
            }
        }
        return true;
    }

	/**
	 * Keeps, in their given order, the permissions ContextCompat reports as not granted. A null
	 * context yields an empty array, which makes the varargs checkAndRequestPermmision return
	 * true.
	 */
	public static String[] getRequiredPermissions(Context context, String... permisions)
	{
		List<String> listPermissionsNeeded = new ArrayList<>();

		if(context != null)
		{
			for (String permission : permisions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					listPermissionsNeeded.add(permission);
				}
			}
		}
		return listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
	}

	/**
	 * True only if there is at least one result and every entry is PERMISSION_GRANTED; an empty
	 * array counts as not granted. Example: {GRANTED, DENIED} → false.
	 */
	public static boolean verifyPermissions(int[] grantResults)
	{
        if(grantResults.length < 1)
            return false;

        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds dialog arguments for a denied permission: a message picked by request code, left
     * empty for unknown codes; two buttons labelled close and setting; and the request code under
     * "userdata" so it travels with the dialog.
     */
    public static Bundle getRationalMessage(Context context, int requestCode)
    {
        String message = "";

        switch(requestCode)
        {
            case REQ_PERMISSION_STORAGE:
            {
                message = context.getString(R.string.m_permission_write_external_storage);
                break;
            }
            case REQ_PERMISSION_CAMERA:
            {
                message = context.getString(R.string.m_permission_camera);
                break;
            }
            case REQ_PERMISSION_LOCATION:
            {
                message = context.getString(R.string.m_permission_location);
                break;
            }
        }

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("buttons", 2);
        args.putInt("userdata", requestCode);
        args.putStringArray("buttonNames", new String[]{
                context.getString(R.string.l_permission_close),
                context.getString(R.string.l_permission_setting)
        });

        return args;
    }

    /**
     * Same Bundle layout as getRationalMessage, but with the rationale texts and "buttons" set to
     * 1; buttonNames still lists both labels.
     */
    public static Bundle getRationaleMessage(Context context, int requestCode)
    {
        String message = "";

        switch(requestCode)
        {
            case REQ_PERMISSION_STORAGE:
            {
                message = context.getString(R.string.m_permission_write_external_storage_rationale);
                break;
            }
            case REQ_PERMISSION_CAMERA:
            {
                message = context.getString(R.string.m_permission_camera_rationale);
                break;
            }
            case REQ_PERMISSION_LOCATION:
            {
                message = context.getString(R.string.m_permission_location_rationale);
                break;
            }
        }

        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("buttons", 1);
        args.putInt("userdata", requestCode);
        args.putStringArray("buttonNames", new String[]{
                context.getString(R.string.l_permission_close),
                context.getString(R.string.l_permission_setting)
        });

        return args;
    }

    /**
     * Opens system settings rather than a dialog: first this app's details page through a package:
     * URI, and if no activity handles that, the general application list. FLAG_ACTIVITY_NEW_TASK
     * lets a non-Activity context start it. An exception from the fallback startActivity is not
     * caught here.
     */
    public static void showRationalDialog(Context context)
    {
        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + context.getPackageName()));
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();

            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Linear scan of 100 to 105 inclusive: 104 → true and 106 → false, while 100, 103 and 105 also
     * pass although no constant uses them.
     */
    public static boolean checkPermissionRequestCode(int requestCode)
    {
        for(int code = REQ_BASE; code <= (REQ_BASE + 5); code ++)
        {
            if(code == requestCode)
                return true;
        }

        return false;
    }
}
