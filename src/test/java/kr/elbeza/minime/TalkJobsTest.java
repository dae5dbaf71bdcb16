/*
 * Drives one-to-one talk with Ann signed in and Bob made her friend before each test. Messages are
 * put on the server with TalkRoutes.send before the talk screen opens, either from the engine menu
 * or from an intent built for a friend. Because the screen loads over the network, every check
 * polls with host.runUntil: room waits for the message fragment to show a text, shown waits for a
 * dialog fragment to be on screen, and both find fragments through dialog by tag. rows turns each
 * adapter row into its texts, which is what most assertions compare.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import gameserver.TalkRoutes;
import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.onetoonetalk.OneToOneTalkActivity;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;
import kr.elbeza.minime.activity.onetoonetalk.list.MessageListFragment;
import kr.elbeza.minime.activity.onetoonetalk.list.TalkListFragment;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.database.DatabaseOpenHelper;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkThread;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;

/** One-to-one talk: the talk list, a talk's messages, sending, deleting, and the partner's profile. */
public class TalkJobsTest extends SignedInTest {
	/**
	 * The friend each test talks with, created in meetBob.
	 */
	private User bob;

	@Before
	public void meetBob() throws Exception {
		bob = host.friend("Bob");
		// Clears the local database so the talk table starts empty and its row counts below come
		// only from this test.
		DatabaseOpenHelper.removeDatabase(RuntimeEnvironment.getApplication());
	}

	/** The visible texts of the list's rows, top down. */
	static String rows(ListView list) {
		// Asks the adapter for a new view at every position, so rows outside the visible area are
		// read too; with no adapter the result is an empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			sb.append(AppHost.texts(list.getAdapter().getView(i, null, list))).append('\n');
		return sb.toString();
	}

	/** The engine menu's one-to-one talk. */
	private OneToOneTalkActivity openTalkList() throws Exception {
		// Fires the engine's one-to-one talk action and waits for the talk screen it opens.
		return EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_SOCIAL_ONE, OneToOneTalkActivity.class);
	}

	@Test
	public void theTalkListShowsTheServersTalksNewestFirstWithUnreadCounts() throws Exception {
		User cid = host.friend("Cid");
		TalkRoutes.send(host.server, bob, host.me, "Hi Ann");
		TalkRoutes.send(host.server, bob, host.me, "Are you there?");
		// The pause gives Cid's message a later time than Bob's, so Cid must sort first.
		Thread.sleep(5);
		TalkRoutes.send(host.server, cid, host.me, "Lunch?");

		OneToOneTalkActivity talk = openTalkList();
		ListView list = talk.findViewById(android.R.id.list);
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		// The times (", hh:mm") are cut out so the check does not depend on the clock; the last
		// numbers are the unread counts, one from Cid and two from Bob.
		assertEquals("[Cid, Lunch?, 1]\n[Bob, Are you there?, 2]\n", rows(list).replaceAll(", \\d\\d:\\d\\d", ""));
		// The two talks shown were also written to the local talk table.
		assertEquals(2, new TalkListTable(talk).getAll().getCount());
	}

	/**
	 * Returns the fragment under the tag, cast to whatever type the caller expects, or null if
	 * none is attached.
	 */
	private static <T> T dialog(FragmentActivity activity, String tag) {
		@SuppressWarnings("unchecked")
		T f = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return f;
	}

	/** The room's message list once it shows the given text. */
	private ListView room(OneToOneTalkActivity talk, String text) throws Exception {
		// The fragment and its view appear only after the talk is opened and its messages fetched,
		// so all three are checked on each poll.
		assertTrue(host.runUntil(a -> {
			MessageListFragment f = dialog(talk, MessageListFragment.FRAGMENT_TAG);
			return f != null && f.getView() != null && rows(f.getListView()).contains(text);
		}, 10000));
		return ((MessageListFragment) dialog(talk, MessageListFragment.FRAGMENT_TAG)).getListView();
	}

	/** The dialog of the dialog fragment under tag, once it shows. */
	private Dialog shown(OneToOneTalkActivity talk, String tag) throws Exception {
		assertTrue(host.runUntil(a -> {
			DialogFragment f = dialog(talk, tag);
			return f != null && f.getDialog() != null && f.getDialog().isShowing();
		}, 5000));
		return ((DialogFragment) dialog(talk, tag)).getDialog();
	}

	/**
	 * Answers yes in the confirmation dialog that deletions ask for.
	 */
	private void confirm(OneToOneTalkActivity talk) throws Exception {
		((AlertDialog) shown(talk, "ConfirmDialogFragment")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void openingATalkShowsItsMessagesAndASentMessageIsListed() throws Exception {
		TalkRoutes.send(host.server, bob, host.me, "Hi Ann");
		OneToOneTalkActivity talk = openTalkList();
		ListView list = talk.findViewById(android.R.id.list);
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		// Clicking position 0 opens Bob's talk, the only row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		room(talk, "Hi Ann");
		// The talk list still shows Bob after the room opens.
		assertTrue(rows(list).contains("Bob"));

		talk.findViewById(R.id.create_message_button).performClick();
		// The compose box is a dialog fragment, found once it is on screen.
		Dialog compose = shown(talk, "CreateMessageDialogFragment");
		((EditText) compose.findViewById(R.id.comment_edit_text)).setText("See you at 3");
		compose.findViewById(R.id.send_button).performClick();
		// the room fetches what came after its last message: the sent one, from the server
		room(talk, "See you at 3");
	}

	@Test
	public void aMessageAndThenTheWholeTalkAreDeleted() throws Exception {
		TalkRoutes.send(host.server, bob, host.me, "Hi Ann");
		TalkRoutes.send(host.server, bob, host.me, "Delete me");
		OneToOneTalkActivity talk = openTalkList();
		ListView list = talk.findViewById(android.R.id.list);
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Both messages are listed, oldest first, so "Delete me" is row 1.
		ListView messages = room(talk, "Delete me");

		// long press on the message, "Delete" in its menu, then yes
		messages.getAdapter().getView(1, null, messages).findViewById(R.id.partner_comment_text_view).performLongClick();
		ListView menu = shown(talk, "MessageLongClickDialogFragment").findViewById(android.R.id.list);
		// The menu item is picked by its position alone, with no row view passed.
		menu.performItemClick(null, 1, 1);
		confirm(talk);
		// Requiring "Hi Ann" to stay proves only the one message was removed.
		assertTrue(host.runUntil(a -> !rows(messages).contains("Delete me") && rows(messages).contains("Hi Ann"), 10000));

		// back to the list, edit mode, the row's delete button, then yes
		talk.findViewById(R.id.back_button).performClick();
		// The edit button shows again once the talk list is back.
		assertTrue(host.runUntil(a -> talk.findViewById(R.id.edit_button).getVisibility() == View.VISIBLE, 10000));
		ListView talks = talk.findViewById(android.R.id.list);
		assertTrue(rows(talks).contains("Hi Ann"));
		talk.findViewById(R.id.edit_button).performClick();
		// One step lets edit mode take hold, so the row view built next has its delete button
		// active.
		host.step();
		talks.getAdapter().getView(0, null, talks).findViewById(R.id.delete_button).performClick();
		confirm(talk);
		// Both the adapter and the empty view must agree that no talk is left.
		assertTrue(host.runUntil(a -> talks.getAdapter().isEmpty() && talk.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE, 10000));
		assertEquals(0, new TalkListTable(talk).getAll().getCount());
		// and the server lists it no more
		JsonResultModel[] answer = new JsonResultModel[1];
		// Asks the server for the talk list directly, from offset 0; the array lets the callback
		// hand its answer out of the lambda.
		OneToOneTalkThread.talkList(0, r -> answer[0] = r);
		assertTrue(host.runUntil(a -> answer[0] != null, 10000));
		assertTrue(((OneToOneTalkM.TalkListResultData) answer[0].getResultData()).usermsglist.isEmpty());
	}

	@Test
	public void aFriendsProfileOpensTheTalkRoomAndThePartnersPictureOpensTheProfile() throws Exception {
		TalkRoutes.send(host.server, bob, host.me, "Hi Ann");
		// A friend item with mid and nickname is all newIntent needs to open straight into that
		// friend's room.
		FriendM.FriendItem bobItem = new FriendM.FriendItem();
		bobItem.mid = bob.mid;
		bobItem.nickname = "Bob";
		host.launch(OneToOneTalkActivity.newIntent(RuntimeEnvironment.getApplication(), bobItem));
		OneToOneTalkActivity talk = host.waitFor(OneToOneTalkActivity.class, 10000);
		ListView messages = room(talk, "Hi Ann");
		assertEquals("Bob", ((TextView) talk.findViewById(R.id.partner_name_text_view)).getText().toString());

		messages.getAdapter().getView(0, null, messages).findViewById(R.id.partner_prifile_image_view).performClick();
		// the profile opener fetches and shows the profile dialog of the partner
		ProfileDialogOpenerActivity profile = host.waitFor(ProfileDialogOpenerActivity.class, 10000);
		// The profile opener must be asked for Bob's mid; a missing extra would read as 0 and
		// fail.
		assertEquals(bob.mid, profile.getIntent().getIntExtra("bundle_param_user_id", 0));
	}

	@Test
	public void aTalkRoomOpenedForAFriendIsShownOnceAgainWhenTheScreenIsRecreatedAndBackReturnsToTheList() throws Exception {
		FriendM.FriendItem bobItem = new FriendM.FriendItem();
		bobItem.mid = bob.mid;
		bobItem.nickname = "Bob";
		// Built through a Robolectric controller rather than host.launch so the test can call
		// recreate on it.
		ActivityController<OneToOneTalkActivity> screen = Robolectric.buildActivity(OneToOneTalkActivity.class,
				OneToOneTalkActivity.newIntent(RuntimeEnvironment.getApplication(), bobItem)).setup();
		// A fixed fifty steps lets the room's fetch finish before the screen is rebuilt.
		for (int i = 0; i < 50; i++)
			host.step();
		// the system rebuilds the screen (say after a configuration change): Bob's room is still the one shown
		screen.recreate();
		for (int i = 0; i < 50; i++)
			host.step();
		OneToOneTalkActivity talk = screen.get();
		MessageListFragment room = dialog(talk, MessageListFragment.FRAGMENT_TAG);
		assertTrue(room != null && room.isVisible());
		// Exactly one back-stack entry: the room placed over the talk list.
		assertEquals(1, talk.getSupportFragmentManager().getBackStackEntryCount());
		// and back leaves it for the talk list
		talk.onBackPressed();
		host.step();
		TalkListFragment list = dialog(talk, TalkListFragment.FRAGMENT_TAG);
		// Back must pop the room to the list, not finish the screen.
		assertTrue(list != null && list.isVisible() && !talk.isFinishing());
	}

	@Test
	public void anEmptyTalkListStartsATalkWithAPoketomoPickedFromTheList() throws Exception {
		OneToOneTalkActivity talk = openTalkList();
		View empty = talk.findViewById(android.R.id.empty);
		// With no talks on the server, the empty view shows the start button.
		assertTrue(host.runUntil(a -> empty.getVisibility() == View.VISIBLE, 10000));
		talk.findViewById(R.id.start_talk_button).performClick();
		// The start button fills the same list with friends to pick; Bob is the only one.
		assertTrue(host.runUntil(a -> rows(talk.findViewById(android.R.id.list)).contains("Bob"), 10000));
		ListView poketomo = talk.findViewById(android.R.id.list);
		poketomo.performItemClick(poketomo.getAdapter().getView(0, null, poketomo), 0, 0);
		assertTrue(host.runUntil(a -> dialog(talk, MessageListFragment.FRAGMENT_TAG) != null, 10000));
		// Picking Bob opens a room whose header names him.
		assertEquals("Bob", ((TextView) talk.findViewById(R.id.partner_name_text_view)).getText().toString());
	}
}
