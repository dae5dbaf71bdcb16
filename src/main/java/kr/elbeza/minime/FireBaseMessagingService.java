/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications and in-app
 * EventBus events. onMessageReceived reads the data payload's customData JSON for a title and a
 * nested pattern JSON, parses the pattern into a PushPattern, and lets makePushString turn its
 * loc-key and loc-args into display text. Group chat codes are also parsed as FamGroupChatMsgNoti
 * and posted as SendMessageEvent or NotificationEvent, while other codes show their text directly.
 * A separate notification payload is shown through sendNotification. Every notification uses id 0
 * on one shared channel, so each new one replaces the one before.
 */
package kr.elbeza.minime;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.fam.event.NotificationEvent;
import kr.elbeza.minime.activity.fam.event.SendMessageEvent;
import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.fam.FamGroupChatM;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The Firebase library calls the overridden callbacks on a background thread, not the main thread.
 */
public class FireBaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = FireBaseMessagingService.class.getSimpleName();
	public static String PUSH_CODE = "p_code";

	@Override
	public void onNewToken(String s) {
		// Only logs the refreshed token; nothing here stores it or sends it on.
		super.onNewToken(s);
		DebugManager.e(TAG, "NewToken received");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// These start empty so that a failed parse step leaves noticeString empty and the later
		// checks skip the notification.
		String dataPattern = "";
		String myTitle = "";
		String noticeString = "";

		if(remoteMessage.getData().size() > 0) {
			try {
				// customData holds a JSON string; a missing key or malformed JSON throws and is
				// caught, leaving title and pattern empty.
				JSONObject jObject = new JSONObject(remoteMessage.getData().get("customData"));
				myTitle = jObject.getString("title");
				// pattern is itself a JSON string and is parsed a second time below into
				// PushPattern.
				dataPattern = jObject.getString("pattern");
			} catch (Exception e) {
				e.printStackTrace();
			}


			if (!TextUtils.isEmpty(remoteMessage.getData().toString())) {
				PushPattern model = null;
				try {
					// A parse failure leaves model null, and then the data payload produces
					// neither an event nor a notification.
					model = (PushPattern)JsonUtil.parseJson(dataPattern, PushPattern.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				boolean bGroupMessage = false;
				boolean bMsgNotification = false;
				if(model != null) {
					String locKey = model.loc_key;
					noticeString = makePushString(model);
					// Neither c.m.301 (group chat message) nor c.m.302 (group chat notice) has a
					// case in makePushString, so for these noticeString is loc_args[0] taken
					// verbatim and is then parsed as chat JSON.
					bGroupMessage = locKey.equalsIgnoreCase("c.m.301");
					bMsgNotification = locKey.equalsIgnoreCase("c.m.302");
					boolean isScrap = locKey.equalsIgnoreCase("c.m.103");
					// c.m.103 returns at once, so neither its text nor a notification payload in
					// the same message is shown.
					if(isScrap) {
						return;
					}
				}
				if (!TextUtils.isEmpty(noticeString) && bGroupMessage) {
					try {
						// ct, mid, msgid, mtype and msg are copied into the chat module's
						// send-result model for EventBus subscribers; if parsing fails, the event
						// is skipped but the notification below still shows.
						FamGroupChatMsgNoti colonyBind = (FamGroupChatMsgNoti)JsonUtil.parseJson(noticeString, FamGroupChatMsgNoti.class);
						FamGroupChatM.SendMessageResultData data = new FamGroupChatM.SendMessageResultData();
						data.ctime = colonyBind.ct;
						data.mid = colonyBind.mid;
						data.msgid = colonyBind.msgid;
						data.msgtype = colonyBind.mtype;
						data.msg = colonyBind.msg;
						EventBus.getDefault().post(new SendMessageEvent(data));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Shows a fixed string resource rather than the chat text itself.
					setNotification(getString(R.string.fam_group_chat_push), myTitle);
				}
				if(bMsgNotification) {
					if (!TextUtils.isEmpty(noticeString)){
						try {
							FamGroupChatMsgNoti colonyBind = (FamGroupChatMsgNoti)JsonUtil.parseJson(noticeString, FamGroupChatMsgNoti.class);
							FamGroupChatM.MessageListResultData.Notify data = new FamGroupChatM.MessageListResultData.Notify();
							data.ctime = colonyBind.ct;
							data.mid = colonyBind.mid;
							data.msgid = colonyBind.msgid;
							data.msgtype = colonyBind.mtype;
							data.msg = colonyBind.msg;
							EventBus.getDefault().post(new NotificationEvent(data));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// With no payload text, subscribers still receive a NotificationEvent, but
						// its model is null, so they must handle that case.
						EventBus.getDefault().post(new NotificationEvent(null));
					}
					setNotification(getString(R.string.fam_group_chat_push_noti), myTitle);
				}

				// Every other code shows its formatted text; an empty text, such as the default
				// case with an empty loc_args[0], shows nothing.
				if (!TextUtils.isEmpty(noticeString) && !bGroupMessage && !bMsgNotification) {
					setNotification(noticeString, myTitle);
				}
			}
		}

		// This runs separately from the data payload, so a message carrying both can post twice,
		// and the later notification replaces the earlier one under id 0.
		if (remoteMessage.getNotification() != null) 
			sendNotification(remoteMessage.getNotification().getBody());
	}

	/**
	 * Posts a notification that opens CoverActivity when tapped; the deprecation suppression
	 * covers the builder without a channel used below Android O.
	 */
	@SuppressWarnings("deprecation")
	private void setNotification(String message, String title) {
		android.app.NotificationManager notificationManager;
		long currentTime = System.currentTimeMillis();

		notificationManager = (android.app.NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			String channelId = "pocketmini_push";
			CharSequence channelName = "포켓미니 알림";
			String channelDescription = "포켓미니에서 보내지는 푸쉬 알람 입니다.";
			// Same importance as sendNotification, which shares this channel
			int importance = android.app.NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationChannel.setDescription(channelDescription);
			notificationChannel.enableLights(true);

			if(notificationManager != null) {
				// Creating the channel on every call does no harm, because the system keeps an
				// existing channel with the same id along with the user's settings for it.
				notificationManager.createNotificationChannel(notificationChannel);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "pocketmini_push");

			Intent intent = new Intent(this, CoverActivity.class);
			// CLEAR_TOP together with SINGLE_TOP sends the intent to a running CoverActivity
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			// The millisecond clock cast to int gives a request code that changes between calls,
			// so each PendingIntent stays distinct.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = builder.setTicker(message)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.ico_notification)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setWhen(currentTime)
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.build();

			notificationManager.notify(0, builder.build());
		} else {
			Intent notificationIntent = new Intent(this, CoverActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new NotificationCompat.Builder(this)
					.setTicker(message)
					.setContentTitle(title)
					.setContentText(message)
					.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ico_notification)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setWhen(currentTime)
					.setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.build();

			notificationManager.notify(0, notification);
		}
	}

	/**
	 * Shows the body of a notification payload under a fixed title, using the same channel id, tap
	 * intent and style as setNotification.
	 */
	private void sendNotification(String messageBody) {
		long currentTime = System.currentTimeMillis();
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String channelId = "pocketmini_push";
		CharSequence channelName = "포켓미니 알림";
		String channelDescription = "포켓미니에서 보내지는 푸쉬 알람 입니다.";
		int importance = NotificationManager.IMPORTANCE_HIGH;

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationChannel.setDescription(channelDescription);
			notificationChannel.enableLights(true);

			if(notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		// Below O the compat builder ignores the channel id, so this single builder path serves
		// every version.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

		Intent intent = new Intent(this, CoverActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = builder.setTicker(messageBody)
				.setContentTitle("PocketMini")
				.setContentText(messageBody)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ico_notification)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
				.setWhen(currentTime)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
				.build();

		notificationManager.notify(0, builder.build());
	}

    /**
     * Binds push JSON with the keys time, title, pattern and CODE.
     */
    public static class MainPattern extends ColonyBindResultModel {
        @JsonProperty("time")
        public String time;

        @JsonProperty("title")
        public String title;

        @JsonProperty("pattern")
        public String pattern;

        @JsonProperty("CODE")
        public String CODE;
    }

    /**
     * The hyphenated JSON keys loc-key and loc-args are bound through JsonProperty, because Java
     * names cannot contain hyphens; loc_args supplies the format arguments in order.
     */
    public static class PushPattern extends ColonyBindResultModel {
        @JsonProperty("loc-key")
        public String loc_key; //키값

        @JsonProperty("loc-args")
        public String[] loc_args; //내용

        private static final long serialVersionUID = 3460550507379714983L;
    }

	public static class FamGroupChatMsgNoti extends ColonyBindResultModel {
        @JsonProperty("ct")
        public long ct;

		@JsonProperty("msgid")
		public int msgid;

		@JsonProperty("mid")
		public int mid;

		/**
		 * Starts as an empty string rather than null if the parser never sets it.
		 */
		@JsonProperty("mtype")
		public String mtype = "";

		@JsonProperty("msg")
		public String msg;

		@JsonProperty("nickname")
		public String nickname;

		@JsonProperty("starsignid")
		public int starsignid;

        private static final long serialVersionUID = 3460550507379714983L;
    }

    @SuppressLint("StringFormatInvalid")
    private String makePushString(PushPattern model) {
        String ret = "";
        switch (model.loc_key) {
            case "c.m.10":
                ret = getBaseContext().getString(R.string.cm10, model.loc_args[0]);
                break;

            case "c.m.9":
                ret = getBaseContext().getString(R.string.cm9);
                break;

            case "c.m.8":
                ret = getBaseContext().getString(R.string.cm8, model.loc_args[0], model.loc_args[1]);
                break;
            case "c.m.7":
                ret = getBaseContext().getString(R.string.cm7, model.loc_args[0]);
                break;
            case "c.m.6":
                ret = getBaseContext().getString(R.string.cm6, model.loc_args[0]);
                break;
            case "c.m.5":
                ret = getBaseContext().getString(R.string.cm5, model.loc_args[0]);
                break;
            case "c.m.4":
                ret = getBaseContext().getString(R.string.cm4, model.loc_args[0]);
                break;
            case "c.m.3":
                ret = getBaseContext().getString(R.string.cm3, model.loc_args[0]);
                break;
            case "c.m.2":
                ret = getBaseContext().getString(R.string.cm2, model.loc_args[0]);
                break;

			case "c.m.103":
				ret = getBaseContext().getString(R.string.cm103, model.loc_args[0]);
				break;
			case "c.m.104":
				ret = getBaseContext().getString(R.string.cm104, model.loc_args[0], model.loc_args[1]);
				break;
			case "c.m.105":
				ret = getBaseContext().getString(R.string.cm105);
				break;
			case "c.m.101":
				ret = getBaseContext().getString(R.string.cm101, model.loc_args[0]);
				break;
			case "c.m.102":
				ret = getBaseContext().getString(R.string.cm102, model.loc_args[0]);
				break;

			case "c.m.201":
				ret = getBaseContext().getString(R.string.cm201);
				break;

			case "c.m.21":
				ret = getBaseContext().getString(R.string.cm21, model.loc_args[0]);
				break;

			case "c.m.22":
				ret = getBaseContext().getString(R.string.cm22, model.loc_args[0]);
				break;

            // Unknown codes, c.m.301 and c.m.302 among them, fall back to the first argument as
            // literal text, or to an empty string when that argument is null or empty.
            default :
				if(!TextUtils.isEmpty(model.loc_args[0])) {
					ret = model.loc_args[0];
				} else {
					ret = "";
				}
                break;
        }

        return ret;
    }
}
