/*
 * Opens each settings screen as a CommonListActivity through ListScreens.open with a ListId, types
 * into its fields, presses its buttons, and then checks what the app saved in host.me or in
 * host.server's state. Saves and loads run as background requests, so each check polls with
 * host.runUntil, mostly for up to 10 seconds. Some tests replace an RPC route with
 * host.server.route so they can count requests or refuse them. push(), blocked() and saveAccount()
 * are shared by several tests and read or drive that saved state.
 */
package kr.elbeza.minime;

import static kr.elbeza.minime.ListScreens.open;
import static kr.elbeza.minime.ListScreens.press;
import static kr.elbeza.minime.ListScreens.rows;
import static kr.elbeza.minime.ListScreens.tap;
import static kr.elbeza.minime.ListScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Map;

import gameserver.User;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;

/** The settings screens: each one from the settings menu, against the stand-in server. */
public class SettingsJobsTest extends SignedInTest {
	/**
	 * setText runs the field's input filters and text watchers but sends no key events; the id
	 * must name an EditText on that screen, or the cast or the call throws.
	 */
	private static void type(CommonListActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void profileEditSavesNicknameAndText() throws Exception {
		// The profile arrives from the server after the screen opens, so the test waits for the
		// loaded name "Ann" before typing; otherwise the late answer could overwrite the typed
		// text.
		CommonListActivity screen = open(host, ListId.SETTING_EDIT_PROFILE, ListType.TYPE_NONE_LIST, null);
		assertTrue(host.runUntil(a -> "Ann".equals(((TextView) screen.findViewById(R.id.i_edit_name)).getText().toString()), 10000));
		type(screen, R.id.i_edit_name, "Anna");
		type(screen, R.id.i_edit_info, "I grow tulips.");
		screen.findViewById(R.id.i_btn_save).performClick();
		assertTrue(host.runUntil(a -> "Anna".equals(host.me.nickname), 10000));
		// The nickname is saved on the user itself, while the introduction goes into the
		// "lists.profile" map under the key "profile".
		assertEquals("I grow tulips.", ((Map<?, ?>) host.me.data.get("lists.profile")).get("profile"));
	}

	/** Text pasted into the nickname with a line break inside is refused, not only a trailing one. */
	@Test
	public void profileNicknameRefusesAPastedLineBreak() throws Exception {
		CommonListActivity screen = open(host, ListId.SETTING_EDIT_PROFILE, ListType.TYPE_NONE_LIST, null);
		EditText name = screen.findViewById(R.id.i_edit_name);
		assertTrue(host.runUntil(a -> "Ann".equals(name.getText().toString()), 10000));
		// append passes through the field's input filters, and the text staying "Ann" shows that
		// the whole insertion was dropped, including "Bob".
		name.getText().append("\nBob");
		assertEquals("Ann", name.getText().toString());
	}

	@Test
	public void welcomeMessageIsSaved() throws Exception {
		// The message is set before the screen opens, so the screen has to show the saved value
		// first.
		host.me.data.put("lists.visitmessage", "Hi");
		CommonListActivity screen = open(host, ListId.SETTING_WELCOME_MSG, ListType.TYPE_NONE_LIST, null);
		assertTrue(host.runUntil(a -> "Hi".equals(((TextView) screen.findViewById(R.id.i_edit_hello)).getText().toString()), 10000));
		type(screen, R.id.i_edit_hello, "Welcome!");
		screen.findViewById(R.id.i_btn_save).performClick();
		assertTrue(host.runUntil(a -> "Welcome!".equals(host.me.data.get("lists.visitmessage")), 10000));
	}

	/** The settings menu's event-code row opens the code screen; a code gives its donuts once, and the donut history lists them as income. */
	@Test
	public void eventCodeGivesDonutsOnceAndShowsInTheHistory() throws Exception {
		CommonListActivity menu = open(host, ListId.SETTING, null, null);
		// rows waits until the menu lists 21 rows; row 1 is the event code row, which is checked
		// by its text before it is tapped.
		ListView list = rows(host, menu, 21);
		assertTrue(AppHost.texts(list.getAdapter().getView(1, null, list)).contains("Event code"));
		tap(list, 1);
		CommonListActivity screen = ListScreens.topList(host, menu);
		// The code is split over four fields of four characters each, typed in the same order as
		// fields.
		String[] parts = {"WELC", "OME2", "POCK", "ETCO"};
		int[] fields = {R.id.l_code_1, R.id.l_code_2, R.id.l_code_3, R.id.l_code_4};
		for (int i = 0; i < 4; i++)
			type(screen, fields[i], parts[i]);
		screen.findViewById(R.id.i_btn_save).performClick();
		assertTrue(host.runUntil(a -> host.me.dona() == 100, 10000));
		// The success dialog is closed before the second save, which is sent with all four fields
		// still filled in.
		press(host, R.id.i_btn_negative);
		// the same code again is refused and gives nothing
		screen.findViewById(R.id.i_btn_save).performClick();
		// The refusal is read from the dialog, and the balance still at 100 shows that nothing was
		// credited a second time.
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains("already been used"), 10000));
		assertEquals(100, host.me.dona());

		CommonListActivity history = open(host, ListId.SETTING_DONAHISTORY_LIST, null, null);
		rows(host, history, 1);
		waitText(host, "Event code");
	}

	@Test
	public void pushSwitchAndQuietHoursAreStored() throws Exception {
		CommonListActivity screen = open(host, ListId.SETTING_EDIT_PUSH, null, null);
		// 12 push rows are expected; getChildAt(0) is the first row the list has laid out, and a
		// click on its box turns "p01" off.
		ListView list = rows(host, screen, 12);
		waitText(host, "Friend requests");
		CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.i_chk_push);
		first.performClick();
		assertTrue(host.runUntil(a -> Boolean.FALSE.equals(push().get("p01")), 10000));

		// the footer row opens the quiet hours; one hour later for the start, then save
		android.widget.ListAdapter rowsAndFooter = list.getAdapter();
		// The footer sits at the last adapter position (getCount() - 1), so a fresh view is built
		// there and its layout is clicked.
		rowsAndFooter.getView(rowsAndFooter.getCount() - 1, null, list).findViewById(R.id.i_lay).performClick();
		CommonListActivity mute = host.waitFor(CommonListActivity.class, 10000);
		// A CommonListActivity other than the push screen proves that the quiet-hours screen
		// opened on top of it.
		assertTrue(mute != screen);
		mute.findViewById(R.id.i_btn_picker_top_start).performClick();
		mute.findViewById(R.id.i_btn_save).performClick();
		assertTrue(host.runUntil(a -> "04:00".equals(push().get("pushngstart")), 10000));
		assertEquals("06:00", push().get("pushngend"));
	}

	/** The quiet hours opened before the push settings loaded (no "pushdata"): save sends nothing, and the app goes on. */
	@Test
	public void quietHoursWithoutLoadedSettingsSendNothing() throws Exception {
		java.util.concurrent.atomic.AtomicInteger sent = new java.util.concurrent.atomic.AtomicInteger();
		// The route counts requests from the app's request thread, so an AtomicInteger keeps the
		// count visible to the test thread.
		host.server.route("/rpc/setting/updatepushnotice", call -> {
			sent.incrementAndGet();
			return null;
		});
		// The extra opens the quiet-hours screen directly, without the push screen having loaded
		// anything.
		CommonListActivity mute = open(host, ListId.SETTING_PUSH_MUTE, null, new android.content.Intent().putExtra("ba_result", true));
		mute.findViewById(R.id.i_btn_picker_top_start).performClick();
		mute.findViewById(R.id.i_btn_save).performClick();
		// runUntil is expected to time out here, so "nothing sent" holds only for this one-second
		// window.
		assertFalse(host.runUntil(a -> sent.get() > 0, 1000));
		// The screen staying on top shows that save neither closed it nor ended the app.
		assertTrue(host.top() == mute);
	}

	/** A push switch the server refuses turns back, and the next switch does not send it along; only the last row keeps the bottom line. */
	@Test
	public void aRefusedPushSwitchTurnsBack() throws Exception {
		java.util.List<Boolean> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Each request's p01 is recorded before the route throws, so the test sees every value the
		// app sent even though each one fails.
		host.server.route("/rpc/setting/updatepushnotice", call -> {
			sent.add(call.bool("p01"));
			throw new gameserver.GameServer.RpcError(gameserver.GameServer.ECODE_FAIL, "Try again later.");
		});
		CommonListActivity screen = open(host, ListId.SETTING_EDIT_PUSH, null, null);
		ListView list = rows(host, screen, 12);
		waitText(host, "Friend requests");
		CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.i_chk_push);
		first.performClick();
		// The first click sends p01 off; after the refusal the box must come back checked.
		assertTrue(host.runUntil(a -> sent.size() == 1 && first.isChecked(), 10000));
		((CheckBox) list.getChildAt(1).findViewById(R.id.i_chk_push)).performClick();
		assertTrue(host.runUntil(a -> sent.size() == 2, 10000));
		// The second row's request carries p01 as true, so the refused value was rolled back and
		// not sent with the next switch.
		assertEquals(true, sent.get(1));

		android.view.View last = list.getAdapter().getView(11, null, list);
		assertEquals(android.view.View.VISIBLE, last.findViewById(R.id.icn_line_push_bottom).getVisibility());
		// Row 0 is built from the last row's view as its convertView, so a reused row must hide
		// the line the last row showed.
		assertEquals(android.view.View.GONE, list.getAdapter().getView(0, last, list).findViewById(R.id.icn_line_push_bottom).getVisibility());
	}

	private Map<?, ?> push() {
		// This is null until the app has saved push settings for this user.
		return (Map<?, ?>) host.me.data.get("lists.push");
	}

	/** The account screen, filled in and saved. */
	private CommonListActivity saveAccount(String mail, String password, String again) throws InterruptedException {
		// All three fields are filled before save, and the method returns at once; each caller
		// waits for its own outcome.
		CommonListActivity screen = open(host, ListId.SETTING_ACCOUNT, ListType.TYPE_NONE_LIST, null);
		type(screen, R.id.et_mail, mail);
		type(screen, R.id.et_pass01, password);
		type(screen, R.id.et_pass02, again);
		screen.findViewById(R.id.i_btn_save).performClick();
		return screen;
	}

	@Test
	public void accountRegistersMailAndPassword() throws Exception {
		saveAccount("ann@example.com", "tulip1", "tulip1");
		// "PC" in idsrc, with the mail as loginid, marks a registered account; the failing cases
		// below expect "NR" to stay.
		assertTrue(host.runUntil(a -> "PC".equals(host.me.idsrc), 10000));
		assertEquals("ann@example.com", host.me.loginid);
	}

	/** Mismatched passwords are refused on the device; nothing reaches the server. */
	@Test
	public void accountRefusesMismatchedPasswords() throws Exception {
		CommonListActivity screen = saveAccount("ann@example.com", "tulip1", "tulip2");
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains(screen.getString(R.string.l_setting_account_pass06)), 10000));
		assertEquals("NR", host.me.idsrc);
	}

	/** An address that is not one is called invalid; nothing reaches the server. */
	@Test
	public void accountCallsAnInvalidMailAddressInvalid() throws Exception {
		saveAccount("ann.example.com", "tulip1", "tulip1");
		assertTrue(host.runUntil(a -> ListScreens.dialogText().contains("not a valid mail address"), 10000));
		assertEquals("NR", host.me.idsrc);
	}

	@Test
	public void facebookLinkBindsTheAccount() throws Exception {
		CommonListActivity screen = open(host, ListId.SETTING_FB_ACCOUNT, ListType.TYPE_NONE_LIST, null);
		screen.findViewById(R.id.i_connect_fb).performClick();
		assertTrue(host.runUntil(a -> "FB".equals(host.me.idsrc), 10000));
	}

	@Test
	public void blockListFindsBlocksAndUnblocks() throws Exception {
		// newUser makes Bob a plain member rather than a friend, so he can only be found through
		// the search.
		User bob = host.server.newUser();
		bob.nickname = "Bob";
		CommonListActivity screen = open(host, ListId.BLOCK_LIST, null, null);
		screen.findViewById(R.id.i_btn_block_search).performClick();
		EditText search = screen.findViewById(R.id.i_edt_search);
		search.setText("Bo");
		// The search runs from the keyboard's search action, with the partial name "Bo".
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ListView list = rows(host, screen, 1);
		waitText(host, "Bob");
		list.getChildAt(0).findViewById(R.id.i_btn_plus_friend).performClick();
		assertTrue(host.runUntil(a -> blocked().contains(bob.mid), 10000));

		// In the block list the same row button unblocks, but only after a confirmation.
		screen.findViewById(R.id.i_btn_block_list).performClick();
		rows(host, screen, 1);
		waitText(host, "Bob");
		screen.getListView().getChildAt(0).findViewById(R.id.i_btn_plus_friend).performClick();
		press(host, R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> !blocked().contains(bob.mid), 10000));
	}

	private java.util.Set<?> blocked() {
		Map<?, ?> blocks = host.server.state("social.blocks", java.util.HashMap::new);
		// Blocks are kept per member id as a set; a member with no entry gets an empty set.
		return blocks.containsKey(host.me.mid) ? (java.util.Set<?>) blocks.get(host.me.mid) : java.util.Set.of();
	}

	@Test
	public void facebookPictureOptionIsStored() throws Exception {
		CommonListActivity screen = open(host, ListId.SETTING_FB_OPTION, ListType.TYPE_NONE_LIST, null);
		screen.findViewById(R.id.i_chk_fb_switch).performClick();
		assertTrue(host.runUntil(a -> Boolean.TRUE.equals(host.me.data.get("lists.fpopen")), 10000));
	}

	@Test
	public void withdrawRemovesTheMember() throws Exception {
		CommonListActivity screen = open(host, ListId.SETTING_DROP, ListType.TYPE_NONE_LIST, null);
		screen.findViewById(R.id.l_next).performClick();
		// the first step slides out as the screen draws its frames, then the second one shows
		android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
		assertTrue(host.runUntil(a -> {
			a.getWindow().getDecorView().draw(frame);
			return screen.findViewById(R.id.l_drop).isShown();
		}, 10000));
		type(screen, R.id.l_reason, "Moving away");
		screen.findViewById(R.id.l_drop).performClick();
		// asked twice
		press(host, R.id.i_btn_positive);
		press(host, R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> host.server.user(host.me.mid) == null, 10000));
	}

	/** The settings menu: a tap on a row opens that setting; "Log out" ends on the cover screen. */
	@Test
	public void settingsMenuOpensRowsAndLogsOut() throws Exception {
		// the settings open from the main screen, which has loaded the engine (closed on log-out)
		Class.forName(kr.elbeza.minime.activity.CocosNativeActivity.class.getName());
		CommonListActivity menu = open(host, ListId.SETTING, null, null);
		ListView list = rows(host, menu, 21);
		// Row 9 opens the sound settings; back must return to the same menu instance.
		tap(list, 9);
		CommonListActivity sound = host.waitFor(CommonListActivity.class, 10000);
		assertFalse(sound == menu);
		waitText(host, "Sound effects");
		sound.onBackPressed();
		assertTrue(host.runUntil(a -> a == menu, 10000));
		// Row 20, the last of the 21 rows, logs out.
		tap(list, 20);
		// logged out, the app starts again from the cover (which goes straight on to the intro)
		String cover = kr.elbeza.minime.activity.CoverActivity.class.getName();
		// host.started records the intents the app launched; one of them must target the cover
		// screen.
		assertTrue(host.runUntil(a -> host.started.stream().anyMatch(i -> cover.equals(i.getComponent().getClassName())), 10000));
	}
}
