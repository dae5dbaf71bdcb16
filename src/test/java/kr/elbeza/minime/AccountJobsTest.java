/*
 * Runs the app's account flows end to end under Robolectric, with AppHost launching the activities
 * and answering through the local GameServer it starts. Each test builds a screen from the
 * launcher or sign-in, types and clicks as a player would, and polls with AppHost.runUntil until a
 * handler, dialog or activity appears. It then checks both the UI and the server's User record.
 * Before each test the kept login, the director's registration info and the Facebook login are
 * cleared, so a launch goes to registration unless a test stores a mid first.
 */
package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.AccountPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import gameserver.NetRoutes;
import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.MaintenanceActivity;
import kr.elbeza.minime.activity.SigninupActivity;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.avatar.SelectColonianUIHandler;
import kr.elbeza.minime.activity.avatar.TutorialUIHandler;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.activity.sub.LogoutActivity;
import kr.elbeza.minime.activity.sub.LostPasswordActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.ServiceLocator;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.utility.FileUtil;

/** The account jobs: sign-up, sign-in, auto-login, loading, logout, maintenance, offline. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A new host is built for every test, so each test gets its own activity stack and server.
	 */
	private AppHost host;

	@Before
	public void startServer() throws Exception {
		// Order matters: the app's login and registration state are cleared before the host starts
		// the server the app will talk to.
		ServiceLocator.getInstance().doLogout();
		PocketColonyDirector.getInstance().initializeRegistrationInfo();
		LoginManager.getInstance().logOut();
		host = new AppHost();
	}

	@After
	public void stopServer() {
		// Stops the server this test's host started.
		host.stop();
	}

	/**
	 * The current UI handler of AvatarActivity, read by reflection from its curHandler field; any
	 * other activity gives null, so isInstance checks on it fail.
	 */
	private static Object handler(Activity a) {
		return a instanceof AvatarActivity ? ReflectionHelpers.getField(a, "curHandler") : null;
	}

	private void waitForHandler(Class<?> type) throws Exception {
		// Polls for up to 30 s. On a timeout the assertion message is the visible text of the top
		// screen, which shows where the flow stopped.
		assertTrue(AppHost.texts(host.top()).toString(), host.runUntil(a -> type.isInstance(handler(a)), 30000));
	}

	/** From the launcher to the registration screen: no log-in kept, the intro closes by itself. */
	private Activity registrationScreen() throws Exception {
		// With no mid kept, the cover leads on to AvatarActivity with the colonian selection
		// handler.
		host.launch(CoverActivity.class);
		waitForHandler(SelectColonianUIHandler.class);
		return host.top();
	}

	/** The registration screen's title-bar button opens the sign-in screen. */
	private SigninupActivity signInScreen() throws Exception {
		// The left title-bar button.
		registrationScreen().findViewById(R.id.i_btn_titlebar_l).performClick();
		return host.waitFor(SigninupActivity.class, 10000);
	}

	/** The message dialog the app shows next (not the loading one), once it is up. */
	private Dialog dialog() throws Exception {
		// Polls for up to 20 s and then returns the same dialog that the wait found.
		assertTrue(AppHost.texts(host.top()).toString(), host.runUntil(a -> message() != null, 20000));
		return message();
	}

	/**
	 * Only the newest dialog is looked at. The loading dialog has no negative button, so while it
	 * is newest this gives null; a message hidden under a newer dialog is not found either.
	 */
	private static Dialog message() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.i_btn_negative) != null ? d : null;
	}

	private static String texts(Dialog dialog) {
		return AppHost.texts(dialog.getWindow().getDecorView()).toString();
	}

	/** A member the server knows, who has played before. */
	private User member(String idsrc, String loginid, String password) throws Exception {
		// The user is put straight into the server's data; the fields set here make the server
		// treat it as a member who has played before.
		User user = host.server.newUser();
		user.nickname = "Nana";
		user.tutorialFinished = true;
		user.idsrc = idsrc;
		user.loginid = loginid;
		// The server keeps the lowercase hex MD5 of the password's UTF-8 bytes. The %032x format
		// pads it to 32 digits because BigInteger drops leading zeros, so a digest starting with
		// byte 0x0f prints as "0f…" and not "f…".
		user.pw = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
		return user;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types into a birthday field and moves on to the next one. */
	private static void enter(Activity a, int id, String text) {
		// The field's focus listener is called directly with hasFocus false, as when focus leaves
		// it. Only then is the typed value taken, so setText on its own changes nothing in the
		// registration info.
		EditText field = a.findViewById(id);
		field.setText(text);
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	/** The player leaves the app (home key) and comes back to the same screen. */
	private static void leaveAndReturn(Activity a) {
		// The lifecycle calls of a trip to the home screen and back, in the platform's order. The
		// maintenance test depends on the app checking on the way back.
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnUserLeaving(a);
		in.callActivityOnPause(a);
		in.callActivityOnStop(a);
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
	}

	// ------------------------------------------------------------ registration

	@Test
	public void registerANewColonianAndStartTheTutorial() throws Exception {
		Activity screen = registrationScreen();
		// the offers are in (the first is the default set), and the player picks the third
		assertTrue(host.runUntil(a -> PocketColonyDirector.getInstance().registInfo.setno == 1, 10000));
		// and the loading shown for them is closed by their answer
		host.step();
		// One extra step lets the offers' answer close the loading dialog.
		assertFalse(((AvatarActivity) screen).isShowLoading());
		// The pick reaches the app as engine action SC_OK_SELECT, with its JSON data naming set 3.
		EngineMenus.engine(host, ALSL_ACTION_ID.SC_OK_SELECT, "{\"data\":{\"setno\":3}}");
		type(screen, R.id.id_opening_nickname_edit, "Mimi");
		// The birthday section only appears once the name is accepted, and the wait below checks
		// for that.
		screen.findViewById(R.id.id_opening_nickname_btn).performClick();
		assertTrue(host.runUntil(a -> a.findViewById(R.id.i_lay_content_starsign).getVisibility() == View.VISIBLE, 10000));
		// July 23 is the first day of Leo, which the confirm dialog below must name.
		enter(screen, R.id.i_img_picker_mid_year, "2001");
		enter(screen, R.id.i_img_picker_mid_month, "7");
		enter(screen, R.id.i_img_picker_mid_day, "23");

		screen.findViewById(R.id.i_btn_signok).performClick();
		// The sign button first asks for confirmation in a message dialog. Its positive button
		// sends the registration.
		Dialog confirm = dialog();
		assertTrue(texts(confirm), texts(confirm).contains("Leo"));
		confirm.findViewById(R.id.i_btn_positive).performClick();
		// signed up and logged in: a new colonian is sent to the tutorial
		waitForHandler(TutorialUIHandler.class);

		// The server's record is found by the mid the app now holds, which also shows that the app
		// is logged in.
		User user = host.server.user(PocketColonyDirector.getInstance().getMyMid());
		assertEquals("Mimi", user.nickname);
		// The birthday is stored as year, month and day with zero padding: 2001, 7, 23 gives
		// "20010723".
		assertEquals("20010723", user.birthday);
		// Leo is id 8 in the order listed in theStarSignFollowsTheBirthday: Capricorn 1, Aquarius
		// 2, Pisces 3, Aries 4, and so on to Leo at 8.
		assertEquals(8, user.starsignid);
		// The engine's pick of 3 replaces the default set 1.
		assertEquals(3, user.setno);
	}

	@Test
	public void nicknameIsCheckedBeforeTheBirthday() throws Exception {
		// This member only holds the taken nickname; its idsrc and login do not matter here.
		member("NR", "", "").nickname = "Taken";
		Activity screen = registrationScreen();
		// an empty name is refused on the device
		screen.findViewById(R.id.id_opening_nickname_btn).performClick();
		// The refusal is closed first. Otherwise the next dialog() could return this one before
		// the server's answer comes.
		Dialog refused = dialog();
		refused.findViewById(R.id.i_btn_negative).performClick();
		// a taken name is refused by the server, with its message (ecode 6205)
		type(screen, R.id.id_opening_nickname_edit, "Taken");
		screen.findViewById(R.id.id_opening_nickname_btn).performClick();
		Dialog taken = dialog();
		assertTrue(texts(taken), texts(taken).contains("already taken"));
		// A refused name leaves the birthday section hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.i_lay_content_starsign).getVisibility());
	}

	@Test
	public void theStarSignFollowsTheBirthday() throws Exception {
		Activity screen = registrationScreen();
		// the star sign ids of registration: 1 Capricorn (from Dec 22), 2 Aquarius (Jan 20), 3 Pisces
		// (Feb 19), 4 Aries (Mar 21) ... 12 Sagittarius (Nov 22)
		enter(screen, R.id.i_img_picker_mid_year, "1999");
		// Each triple is month, day and expected id, and each pair sits on a sign border. Mar 20
		// gives 3 and Mar 21 gives 4; Dec 21 gives 12 and Dec 22 gives 1; Jan 19 gives 1 and Jan
		// 20 gives 2.
		int[][] days = { { 3, 20, 3 }, { 3, 21, 4 }, { 12, 21, 12 }, { 12, 22, 1 }, { 1, 19, 1 }, { 1, 20, 2 } };
		for (int[] d : days) {
			enter(screen, R.id.i_img_picker_mid_month, String.valueOf(d[0]));
			enter(screen, R.id.i_img_picker_mid_day, String.valueOf(d[1]));
			// The assertion message names the date that failed, such as "3/21".
			assertEquals(d[0] + "/" + d[1], d[2], PocketColonyDirector.getInstance().registInfo.starSignid);
		}
		// a year typed in is taken when the field is left, and one after this year is this year
		enter(screen, R.id.i_img_picker_mid_year, "2999");
		// Shows the clamp: a year of 2999 is replaced by the current calendar year once the field
		// is left.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
				((TextView) screen.findViewById(R.id.i_img_picker_mid_year)).getText().toString());
	}

	// ------------------------------------------------------------ sign-in

	@Test
	public void signInWithMailAndPassword() throws Exception {
		// PC marks a mail-and-password member. The server holds the MD5 of secret1, and the app's
		// hash of what is typed must match it.
		User nana = member("PC", "nana@example.com", "secret1");
		SigninupActivity signIn = signInScreen();
		type(signIn, R.id.i_edt_top, "nana@example.com");
		type(signIn, R.id.i_edt_btm, "wrong-pw");
		signIn.findViewById(R.id.i_btn_ok).performClick();
		Dialog wrong = dialog();
		assertTrue(texts(wrong), texts(wrong).contains("not correct"));
		// The wrong-password notice is closed so the second attempt can go ahead.
		wrong.findViewById(R.id.i_btn_negative).performClick();

		// The mail field keeps its text, so only the password is typed again.
		type(signIn, R.id.i_edt_btm, "secret1");
		signIn.findViewById(R.id.i_btn_ok).performClick();
		// Reaching the planet handler means the sign-in went through.
		waitForHandler(PlanetUIHandler.class);
		assertEquals(nana.mid, PocketColonyDirector.getInstance().getMyMid());
	}

	@Test
	public void aSuspendedMemberSigningInGetsTheBlockNoticeWhoseButtonClosesTheApp() throws Exception {
		// The same member, but marked banned on the server.
		member("PC", "nana@example.com", "secret1").banned = true;
		SigninupActivity signIn = signInScreen();
		type(signIn, R.id.i_edt_top, "nana@example.com");
		type(signIn, R.id.i_edt_btm, "secret1");
		signIn.findViewById(R.id.i_btn_ok).performClick();
		Dialog notice = dialog();
		// Compares the whole dialog in reading order: title, message, then the OK label.
		assertEquals(Arrays.asList(signIn.getString(R.string.l_notice), signIn.getString(R.string.m_notice_block_user),
				signIn.getString(R.string.l_ok)), AppHost.texts(notice.getWindow().getDecorView()));
		notice.findViewById(R.id.i_btn_negative).performClick();
		// The predicate never holds, so this just runs steps for 500 ms to give the app time to
		// finish itself.
		host.runUntil(a -> false, 500);
		// An empty activity stack makes top() return null, which means the app has closed.
		assertNull(AppHost.texts(host.top()).toString(), host.top());
	}

	@Test
	public void signInRefusesAMalformedMailAndTellsWhenTheServerIsDown() throws Exception {
		SigninupActivity signIn = signInScreen();
		// The mail has no @ sign; the password is long enough, so only the mail is at fault.
		type(signIn, R.id.i_edt_top, "nana-at-example.com");
		type(signIn, R.id.i_edt_btm, "secret1");
		signIn.findViewById(R.id.i_btn_ok).performClick();
		Dialog malformed = dialog();
		assertTrue(texts(malformed), texts(malformed).contains(signIn.getString(R.string.m_invalid_loginid_passwd)));
		malformed.findViewById(R.id.i_btn_negative).performClick();
		// a password of three letters keeps the button off
		type(signIn, R.id.i_edt_btm, "abc");
		// The button state changes as soon as the text changes, without a click.
		assertFalse(signIn.findViewById(R.id.i_btn_ok).isEnabled());

		// Stopping the server makes the app's request fail, which brings up the request-failure
		// message.
		host.server.stop();
		type(signIn, R.id.i_edt_top, "nana@example.com");
		type(signIn, R.id.i_edt_btm, "secret1");
		signIn.findViewById(R.id.i_btn_ok).performClick();
		Dialog down = dialog();
		assertTrue(texts(down), texts(down).contains(signIn.getString(R.string.m_server_request_fail)));
	}

	@Test
	public void signInWithGoogle() throws Exception {
		User nana = member("GL", "nana@gmail.com", "");
		SigninupActivity signIn = signInScreen();
		signIn.findViewById(R.id.i_btn_google_account).performClick();
		// One step lets the click start the picker. That intent is for another app, so AppHost
		// skips it.
		host.step();
		// the player picks an account in Google's account picker
		Intent picker = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
		shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "nana@gmail.com"));
		waitForHandler(PlanetUIHandler.class);
		assertEquals(nana.mid, PocketColonyDirector.getInstance().getMyMid());
	}

	@Test
	public void signInWithFacebookSendsTheFriendList() throws Exception {
		// An FB member whose login id is LoginManager.LOCAL_USER_ID, the id this test setup's
		// LoginManager reports for its user.
		User nana = member("FB", LoginManager.LOCAL_USER_ID, "");
		signInScreen().findViewById(R.id.i_btn_fblogin).performClick();
		waitForHandler(PlanetUIHandler.class);
		assertEquals(nana.mid, PocketColonyDirector.getInstance().getMyMid());
		// The app sends the friend list after sign-in, and the server keeps it under this key in
		// the user's data.
		assertTrue(nana.data.containsKey("lists.fbfriends"));
	}

	@Test
	public void aFacebookAccountWithoutColonyIsLoggedOutOfFacebook() throws Exception {
		SigninupActivity signIn = signInScreen();
		signIn.findViewById(R.id.i_btn_fblogin).performClick();
		String notice = texts(dialog());
		assertTrue(notice, notice.contains(signIn.getString(R.string.f_check_user_info_nofb)));
		// The app has logged out of Facebook, so no access token is left.
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(host.top() instanceof SigninupActivity);
	}

	// ------------------------------------------------------------ auto-login and loading

	@Test
	public void theNextStartLogsInDownloadsTheNewResourcesAndLoadsThePlanet() throws Exception {
		// Builds a zip in memory that holds one file under image2/common and publishes it on the
		// server as update1.zip.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("image2/common/new_item.txt"));
			out.write("new".getBytes("UTF-8"));
		}
		NetRoutes.publishResource(host.server, "update1.zip", zip.toByteArray());
		User nana = member("NR", "", "");
		// A stored mid makes the next launch log in by itself, skipping registration.
		PocketColonyDirector.getInstance().setMyMid(nana.mid);

		host.launch(CoverActivity.class);
		waitForHandler(PlanetUIHandler.class);
		// unpacked into the download folder, and the resources are now at the published number
		assertTrue(new File(FileUtil.getDownloadRscDir(), "image2/common/new_item.txt").exists());
		// After this single published update the app's resource id reads 1.
		assertEquals(1, CommonServiceLocator.getInstance().getRscId());
		// the planet and the dona balance were fetched on the way
		assertEquals(nana.mid, PocketColonyDirector.getInstance().getPlanetInfo().targetMid);
	}

	// ------------------------------------------------------------ logout and lost password

	@Test
	public void anUnknownMemberIsLoggedOutAndBackAtTheRegistration() throws Exception {
		// The server has no user with mid 4242, so the automatic login fails.
		PocketColonyDirector.getInstance().setMyMid(4242);
		// The failed login takes the start to LogoutActivity, which the test waits up to 20 s for.
		LogoutActivity logout = host.launch(CoverActivity.class).waitFor(LogoutActivity.class, 20000);
		logout.findViewById(R.id.i_btn_logout).performClick();
		dialog().findViewById(R.id.i_btn_positive).performClick();
		waitForHandler(SelectColonianUIHandler.class);
		// Logging out clears the stored mid back to 0.
		assertEquals(0, PocketColonyDirector.getInstance().getMyMid());
	}

	@Test
	public void aLostPasswordIsSentAgain() throws Exception {
		member("PC", "nana@example.com", "secret1");
		ArrayList<View> forgot = new ArrayList<>();
		// The link is found by its visible text and not by an id, then clicked.
		signInScreen().getWindow().getDecorView().findViewsWithText(forgot, "Forgot your password?", View.FIND_VIEWS_WITH_TEXT);
		forgot.get(0).performClick();
		LostPasswordActivity lost = host.waitFor(LostPasswordActivity.class, 10000);
		// No account has this mail, so the server refuses it.
		type(lost, R.id.i_edt_top, "nobody@example.com");
		lost.findViewById(R.id.i_btn_reissue_password).performClick();
		Dialog unknown = dialog();
		assertTrue(texts(unknown), texts(unknown).contains("No account"));
		unknown.findViewById(R.id.i_btn_negative).performClick();

		type(lost, R.id.i_edt_top, "nana@example.com");
		lost.findViewById(R.id.i_btn_reissue_password).performClick();
		Dialog sent = dialog();
		assertTrue(texts(sent), texts(sent).contains("nana@example.com"));
		// After a successful send the reissue button is disabled.
		assertFalse(lost.findViewById(R.id.i_btn_reissue_password).isEnabled());
		// "go to sign in" returns to the sign-in screen
		sent.findViewById(R.id.i_btn_negative).performClick();
		host.waitFor(SigninupActivity.class, 10000);
	}

	// ------------------------------------------------------------ maintenance, offline, coming back

	@Test
	public void comingBackChecksMaintenanceAndStartsAgainWhenItIsOver() throws Exception {
		SigninupActivity signIn = signInScreen();
		// Maintenance is switched on only after the sign-in screen is up, so only the check on
		// return can see it.
		host.server.maintenance = "Back at noon";
		leaveAndReturn(signIn);
		MaintenanceActivity maintenance = host.waitFor(MaintenanceActivity.class, 20000);
		assertTrue(AppHost.texts(maintenance).contains("Back at noon"));

		// Ending maintenance and returning again restarts the app from the cover.
		host.server.maintenance = null;
		leaveAndReturn(maintenance);
		// the sign-in screen is gone: the start runs again, from the cover to the registration
		waitForHandler(SelectColonianUIHandler.class);
	}

	@Test
	public void offlineTheConnectionScreenStaysUntilTheNetworkIsBack() throws Exception {
		SigninupActivity signIn = signInScreen();
		// The active network is saved here and put back later, once the connection screen has been
		// checked.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Pausing and resuming with no active network brings up the connection check screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(signIn);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(signIn);
		ConnectCheckActivity check = host.waitFor(ConnectCheckActivity.class, 10000);
		// While offline, neither reconnect nor back gets past the screen: it is still not
		// finishing after both.
		check.findViewById(R.id.i_btn_reconnect).performClick();
		check.onBackPressed();
		assertFalse(check.isFinishing());

		// With the network back, reconnect returns to the sign-in screen.
		shadowOf(cm).setActiveNetworkInfo(online);
		check.findViewById(R.id.i_btn_reconnect).performClick();
		host.waitFor(SigninupActivity.class, 10000);
	}
}
