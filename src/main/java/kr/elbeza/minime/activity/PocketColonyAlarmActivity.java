/*
 * Turns an alarm intent into a status-bar notification and finishes at once without showing a
 * screen of its own. onCreate reads title and message from the extras and finishes early if there
 * are none, or if the message is the full-power service text and the
 * "pk_notification_colonian_info_flag" preference is off. Otherwise it posts a notification unless
 * ALARM_SHOW_NOTI is false. Tapping the notification opens CoverActivity, and posting the
 * full-power message also saves the current time to a preference.
 */
package kr.elbeza.minime.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.util.CommonUtil;
import kr.elbeza.minime.utility.ResourcesUtil;

public class PocketColonyAlarmActivity extends FragmentActivity
{
	public static final String ALARM_TITLE = "alm_title";
	public static final String ALARM_MESSAGE = "alm_message";
	/**
	 * Boolean extra that defaults to true when absent, so a notification is shown unless the
	 * caller passes false.
	 */
	public static final String ALARM_SHOW_NOTI = "alm_show_noti";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		catch (Exception e)
		{

		}

		String title = null;
		String message = null;

		Bundle data = getIntent().getExtras();
		if (data == null)
		{
			finish();
			return;
		}

		title = data.getString(ALARM_TITLE);
		message = data.getString(ALARM_MESSAGE);

		// Only this one message is gated by the preference; when the flag is false the activity
		// ends without notifying.
		if (getString(R.string.m_alarm_full_power_svc).equals(message))
		{
			if (false == ResourcesUtil.loadBoolPreference("pk_notification_colonian_info_flag"))
			{
				finish();
				return;
			}
		}


		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// A null or empty message skips the notification; the activity finishes in either case.
		if (TextUtils.isEmpty(message) == false && data.getBoolean(ALARM_SHOW_NOTI, true))
		{
			showNotification(title, message);
		}

		DebugManager.printLog("debug02","-------- AlarmActivity "+System.currentTimeMillis()+" ----finish()------");
		PocketColonyAlarmActivity.this.finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		//start flurry
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		//stop flurry
		FlurryAgent.onEndSession(this);
	}

	/**
	 * 노티피케이션을 보여준다.
	 * @param title
	 * @param message
	 */
	private void showNotification( String title, String message) 
	{
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels are required from Android 8.0; creating one whose id already exists does not
		// reset settings the user has changed on it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("pocketmini_push", "포켓미니 알림", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("포켓미니에서 보내지는 푸쉬 알람 입니다.");
			channel.enableLights(true);
			if(nm != null) {
				nm.createNotificationChannel(channel);
			}
		}
		// The builder uses the same channel id; on older versions the id is ignored.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "pocketmini_push");

		// Falls back to the app name when no title was supplied.
		if(CommonUtil.isEmptyString(title))
			title = getString(R.string.app_name);

		Intent intent = new Intent(this, CoverActivity.class);

		// CLEAR_TOP with SINGLE_TOP brings back an existing CoverActivity in the task instead of
		// stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);

		builder.setTicker(message)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ico_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setWhen(Calendar.getInstance().getTimeInMillis())
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message)
				)
				.build();

		// The fixed id means each new alarm replaces the previous notification instead of adding
		// another.
		int NOTI_ID = 0;
		Notification noti = builder.build();
		nm.notify(NOTI_ID, noti);
		// Posting the full-power message records its time under "pk_last_full_power_review".
		if (getString(R.string.m_alarm_full_power_svc).equals(message))
		{
			DebugManager.printLog("-------- save last pop time " + System.currentTimeMillis() + " ----------");
			ResourcesUtil.saveLongPreference("pk_last_full_power_review", System.currentTimeMillis());
		}
	}


	/**
	 * The go button opens CoverActivity in a new task and then closes; the close button only
	 * closes.
	 */
	public void handleButtons(View v)
	{
		if (v.getId() == R.id.i_btn_go)
		{
			//여기에서 런쳐를 띄운다.
			Intent intent = new Intent(getBaseContext(), CoverActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			PocketColonyAlarmActivity.this.finish();

		}
		else if (v.getId() == R.id.i_btn_close)
		{
			PocketColonyAlarmActivity.this.finish();
		}
	}
}
