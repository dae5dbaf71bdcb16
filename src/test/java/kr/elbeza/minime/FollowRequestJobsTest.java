/*
 * Tests follow requests from both ends. One sends a request with a message from the message screen
 * and checks what the server stored under a "sender>receiver" key. The other seeds Bob's follow
 * and message on the server, then finds the message under his row in the friends list opened from
 * the engine's social menu. Dialogs are found through Robolectric's latest dialog and answered by
 * pressPositive.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.sub.InputFollowMessageActivity;
import kr.elbeza.minime.service.friend.FriendM;

/** Following a member with a message, as the profile and the search lists open it. */
public class FollowRequestJobsTest extends SignedInTest {
	/** Presses the confirming button of the next message dialog (the only one when it has one). */
	private String pressPositive() throws InterruptedException {
		assertTrue(host.runUntil(a -> message() != null, 10000));
		Dialog dialog = message();
		// The texts are read before the click, since the click may close the dialog.
		String texts = AppHost.texts(dialog.getWindow().getDecorView()).toString();
		View positive = dialog.findViewById(R.id.i_btn_positive);
		(positive.getVisibility() == View.VISIBLE ? positive : dialog.findViewById(R.id.i_btn_negative)).performClick();
		// One step lets the click's work run before the next dialog is looked for.
		host.step();
		return texts;
	}

	private static Dialog message() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a showing dialog with a positive button counts, so the plain blank-message dialog
		// and closed dialogs are skipped.
		return d != null && d.isShowing() && d.findViewById(R.id.i_btn_positive) != null ? d : null;
	}

	@Test
	public void theRequestReachesTheMemberWithItsMessage() throws Exception {
		User bob = host.server.newUser();
		bob.nickname = "Bob";
		FriendM.FriendItem friend = new FriendM.FriendItem();
		friend.mid = bob.mid;
		friend.nickname = "Bob";
		// The screen takes the member as the serializable "ba_user_info" extra, and only mid and
		// nickname are set here.
		InputFollowMessageActivity screen = host.open(InputFollowMessageActivity.class, new Intent().putExtra("ba_user_info", friend));
		assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.f_receiver, "Bob")));

		// a blank message is refused before anything is sent
		((EditText) screen.findViewById(R.id.i_edt_input)).setText("   ");
		screen.findViewById(R.id.i_btn_write).performClick();
		assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() != null, 10000));
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(screen.getString(R.string.m_cant_empty_request_message)));
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) screen.findViewById(R.id.i_edt_input)).setText("Let's be friends");
		screen.findViewById(R.id.i_btn_write).performClick();
		// The first dialog asks to confirm sending to Bob, the second reports the request sent.
		assertTrue(pressPositive().contains(screen.getString(R.string.f_send_friend_request, "Bob")));
		assertTrue(pressPositive().contains(screen.getString(R.string.m_friend_request_sent)));

		Map<String, String> messages = host.server.state("social.requestmessages", HashMap::new);
		// The key joins sender and receiver mids, so with mids 7 and 9 the message is stored under
		// "7>9".
		assertEquals("Let's be friends", messages.get(host.me.mid + ">" + bob.mid));
		// A sent request finishes the screen with RESULT_OK.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** A request Bob sent me with a message: the friends list (the engine's social menu) shows the message on his row. */
	@Test
	public void theReceiverSeesTheRequestsMessage() throws Exception {
		User bob = host.server.newUser();
		bob.nickname = "Bob";
		// Bob following me, with no follow back, is what makes his row a received request.
		host.server.<Map<Integer, Map<Integer, Long>>>state("social.follows", HashMap::new)
				.computeIfAbsent(bob.mid, k -> new HashMap<>()).put(host.me.mid, System.currentTimeMillis());
		// Keyed Bob first, the reverse of the sent test, since the message is Bob's.
		host.server.<Map<String, String>>state("social.requestmessages", HashMap::new).put(bob.mid + ">" + host.me.mid, "Hi Ann, I like your planet");
		CommonListActivity friends = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_SOCIAL_FRIEND, CommonListActivity.class);
		View row = ListScreens.rowWith(host, friends.getListView(), "Bob");
		assertTrue(AppHost.texts(row.findViewById(R.id.i_txt_comment_under)).contains("Hi Ann, I like your planet"));
	}
}
