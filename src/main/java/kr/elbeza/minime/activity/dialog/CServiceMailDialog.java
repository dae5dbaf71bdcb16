package kr.elbeza.minime.activity.dialog;

import android.content.Context;

/**
 * Customer service popup of the settings' inquiry menu: the mail inquiry dialog on its settings
 * path (no fromLogin key), whose buttons start the inquiry mail with the user's profile.
 */
public class CServiceMailDialog extends MailInfoDialog
{
	public CServiceMailDialog(Context context)
	{
		super(context);
	}
}
