/*
 * Tests the fam group chat by first building a fam and its messages on the server through
 * TalkRoutes, then opening the chat and waiting for a known text before touching any row.
 * Long-press menus and the app's confirming notice are answered through Robolectric's dialog
 * shadows. Pushes are fed straight into the messaging service as a Firebase messaging intent. Bob,
 * the other member, is made a friend before each test.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import gameserver.TalkRoutes;
import gameserver.User;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.sub.FamGroupChatActivity;

/** The fam group chat: entering, reading, sending, deleting, the pinned notice, and pushes. */
public class FamChatJobsTest extends SignedInTest {
	/**
	 * Set afresh by meetBob before every test, so each test can add Bob to a fam without creating
	 * him.
	 */
	private User bob;

	@Before
	public void meetBob() throws Exception {
		bob = host.friend("Bob");
	}

	/** Opens the chat as the fam scene does, and waits until it lists the text. */
	private FamGroupChatActivity openChat(String text) throws Exception {
		host.launch(FamGroupChatActivity.newIntent(RuntimeEnvironment.getApplication()));
		FamGroupChatActivity chat = host.waitFor(FamGroupChatActivity.class, 10000);
		// The list fills only once the server has answered, so the helper waits for a known text
		// before any row is read or tapped.
		assertTrue(host.runUntil(a -> TalkJobsTest.rows(list(chat)).contains(text), 10000));
		return chat;
	}

	private static ListView list(FamGroupChatActivity chat) {
		return chat.findViewById(android.R.id.list);
	}

	/** Answers yes on the app's two-button notice. */
	private void yes() throws Exception {
		// Both checks are needed: the latest dialog must be the app's NotificationDialog and still
		// showing, or a dismissed dialog from an earlier step would be clicked.
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() instanceof NotificationDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.i_btn_positive).performClick();
	}

	/** Long-presses a message and picks an item of the menu that opens. */
	private void menu(FamGroupChatActivity chat, int row, int textId, int item) throws Exception {
		// The row view is built straight from the adapter, so it needn't be laid out on screen;
		// textId picks which bubble is pressed, my own or the other member's.
		list(chat).getAdapter().getView(row, null, list(chat)).findViewById(textId).performLongClick();
		assertTrue(host.runUntil(a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		// Clearing the latest alert dialog makes the next call wait for a new menu instead of
		// finding this one again.
		ShadowAlertDialog.reset();
	}

	/** Ann in Bob's fam, whose chat has Bob's welcome. */
	private FamGroupChatActivity openBobsFam() throws Exception {
		TalkRoutes.Fam fam = TalkRoutes.createFam(host.server, bob, "Sunny fam");
		// The fam is Bob's; adding my mid to its members is what lets me read its chat.
		fam.members.add(host.me.mid);
		TalkRoutes.say(host.server, fam, bob, "Welcome Ann");
		return openChat("Welcome Ann");
	}

	@Test
	public void enteringTheChatShowsTheFamsMessagesAndASentMessage() throws Exception {
		FamGroupChatActivity chat = openBobsFam();
		assertEquals("Sunny fam", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		assertTrue(TalkJobsTest.rows(list(chat)).contains("Bob"));

		((EditText) chat.findViewById(R.id.messageBodyField)).setText("Thanks Bob");
		chat.findViewById(R.id.sendButton).performClick();
		assertTrue(host.runUntil(a -> TalkJobsTest.rows(list(chat)).contains("Thanks Bob"), 10000));
	}

	@Test
	public void theLeaderPinsAndRemovesTheNoticeAndDeletesAMessage() throws Exception {
		TalkRoutes.Fam fam = TalkRoutes.createFam(host.server, host.me, "Ann fam");
		fam.members.add(bob.mid);
		TalkRoutes.say(host.server, fam, host.me, "Meet at noon");
		TalkRoutes.say(host.server, fam, bob, "Buy my stuff");
		FamGroupChatActivity chat = openChat("Buy my stuff");
		View notice = chat.findViewById(R.id.id_fam_cht_notice_bg);

		// Row 0 is my own "Meet at noon"; item 0 of my bubble's menu, once confirmed, pins it as
		// the notice.
		menu(chat, 0, R.id.my_comment_text_view, 0);
		yes();
		assertTrue(host.runUntil(a -> notice.getVisibility() == View.VISIBLE, 10000));
		assertEquals("Meet at noon", ((TextView) chat.findViewById(R.id.i_txt_content)).getText().toString());

		// Long-pressing the notice bar asks to take the notice down, confirmed by the next yes.
		chat.findViewById(R.id.id_fam_cht_notice_txtbg).performLongClick();
		yes();
		assertTrue(host.runUntil(a -> notice.getVisibility() == View.GONE, 10000));

		// Row 1 is Bob's message; item 1 of the other member's menu deletes it, while my message
		// stays.
		menu(chat, 1, R.id.you_comment_text_view, 1);
		yes();
		assertTrue(host.runUntil(a -> !TalkJobsTest.rows(list(chat)).contains("Buy my stuff"), 10000));
		assertTrue(TalkJobsTest.rows(list(chat)).contains("Meet at noon"));
	}

	@Test
	public void aMessageSentJustBeforeMidnightIsDatedYesterday() throws Exception {
		TalkRoutes.Fam fam = TalkRoutes.createFam(host.server, bob, "Sunny fam");
		fam.members.add(host.me.mid);
		// Hour, minute and second are zeroed but milliseconds are not, so midnight is today's
		// 00:00:00.xxx; less 1000 ms puts "Good night" at 23:59:59.xxx on the day before.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		// say returns the stored message map, and its ctime is overwritten after the fact.
		TalkRoutes.say(host.server, fam, bob, "Good night").put("ctime", midnight.getTimeInMillis() - 1000);
		TalkRoutes.say(host.server, fam, bob, "Good morning");
		FamGroupChatActivity chat = openChat("Good morning");
		assertTrue(AppHost.texts(list(chat).getAdapter().getView(0, null, list(chat))).contains("어제"));
	}

	private static void push(String locKey, String arg) throws Exception {
		// loc-key names the kind of push and loc-args carries its single argument; the pattern is
		// then nested as a string inside the customData JSON string.
		JSONObject pattern = new JSONObject().put("loc-key", locKey).put("loc-args", new JSONArray().put(arg));
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
				.putExtra("customData", new JSONObject().put("title", "Pocket Colony").put("pattern", pattern.toString()).toString());
		// startCommand hands the intent to the service as the system would deliver a message.
		Robolectric.buildService(FireBaseMessagingService.class, message).create().startCommand(0, 1);
	}

	@Test
	public void pushedFamMessagesAndNoticesReachTheChatAndAPlainPushBecomesANotificationThatOpensTheLauncher() throws Exception {
		FamGroupChatActivity chat = openBobsFam();
		NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);

		// The chat payload carries its time, message id, sender mid and text, and travels as the
		// single loc-arg.
		String chatMessage = new JSONObject().put("ct", System.currentTimeMillis()).put("msgid", 900).put("mid", bob.mid)
				.put("msg", "Pushed hello").toString();
		// c.m.301 adds the message to the open chat and also posts a notification with the fam
		// chat text.
		push("c.m.301", chatMessage);
		assertTrue(host.runUntil(a -> TalkJobsTest.rows(list(chat)).contains("Pushed hello"), 10000));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(chat.getString(R.string.fam_group_chat_push), shadowOf(shown).getContentText());

		// The same payload under c.m.302 makes that message the pinned notice.
		push("c.m.302", chatMessage);
		assertTrue(host.runUntil(a -> chat.findViewById(R.id.id_fam_cht_notice_bg).getVisibility() == View.VISIBLE, 10000));
		assertEquals("Pushed hello", ((TextView) chat.findViewById(R.id.i_txt_content)).getText().toString());

		// c.m.7 is a plain push with Bob as its argument; the notification read at index 0 then
		// carries the cm7 text and its content intent targets CoverActivity.
		push("c.m.7", "Bob");
		shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(chat.getString(R.string.cm7, "Bob"), shadowOf(shown).getContentText());
		assertEquals(CoverActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
