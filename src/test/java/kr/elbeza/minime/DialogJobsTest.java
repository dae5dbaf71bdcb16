package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import gameserver.DialogsRoutes;
import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import kr.elbeza.minime.activity.AvatarActivity;
import kr.elbeza.minime.activity.CocosNativeActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.DonaShopActivity;
import kr.elbeza.minime.activity.FriendRankingActivity;
import kr.elbeza.minime.activity.SigninupActivity;
import kr.elbeza.minime.activity.dialog.CServiceMailDialog;
import kr.elbeza.minime.activity.dialog.FriendRankingDescDialog;
import kr.elbeza.minime.activity.dialog.MailInfoDialog;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.dialog.ProfileDialog;
import kr.elbeza.minime.activity.dialog.VipHelpPopup;
import kr.elbeza.minime.activity.dialog.VipPointExplainPopup;
import kr.elbeza.minime.activity.dialog.VipPointListPopup;
import kr.elbeza.minime.activity.dialog.VipStageUpPopup;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.activity.list.SettingListHandler;
import kr.elbeza.minime.activity.onetoonetalk.ProfileDialogOpenerActivity;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.utility.BadgeUtil;

/** The dialogs (issue 7): each opens from its caller, shows what it is given and hands its buttons back. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
	private SignedInHost host;

	@Before
	public void signIn() throws Exception {
		host = new SignedInHost("Ann");
	}

	@After
	public void stop() {
		host.stop();
	}

	/** Runs until a dialog of the type is up, and hands it back. */
	private <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
		assertTrue(host.top() + " " + ListScreens.dialogText(), host.runUntil(a -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theInquiryMenuMailsTheChosenSubjectWithMyProfile() throws Exception {
		CommonListActivity settings = ListScreens.open(host, ListId.SETTING, null, null);
		ListScreens.tap(ListScreens.rows(host, settings, SettingListHandler.CS_INQUIRY + 1), SettingListHandler.CS_INQUIRY);
		Dialog inquiry = shown(CServiceMailDialog.class);

		Button payments = inquiry.findViewById(R.id.i_btn_submit_03);
		payments.performClick();
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(payments.getText()));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ann"));
		assertFalse(inquiry.isShowing());

		ListScreens.tap(settings.getListView(), SettingListHandler.CS_INQUIRY);
		shown(CServiceMailDialog.class).findViewById(R.id.l_cancel).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void clearingTheCacheAsksFirstAndOnlyYesClearsAndClosesTheApp() throws Exception {
		// the room, a CocosNativeActivity, has loaded the engine before settings open from it
		Class.forName(CocosNativeActivity.class.getName());
		CommonServiceLocator.getInstance().setRscId(7);
		CommonListActivity settings = ListScreens.open(host, ListId.SETTING, null, null);
		ListScreens.tap(ListScreens.rows(host, settings, SettingListHandler.CS_CLEAR_CACHE + 1), SettingListHandler.CS_CLEAR_CACHE);
		Dialog ask = shown(NotificationDialog.class);
		assertTrue(ListScreens.dialogText(), ListScreens.dialogText().contains(settings.getString(R.string.l_setting_confirm_clear_cache_msg)));
		ask.findViewById(R.id.i_btn_negative).performClick();
		host.step();
		assertEquals(7, CommonServiceLocator.getInstance().getRscId());
		assertFalse(settings.isFinishing());

		ListScreens.tap(settings.getListView(), SettingListHandler.CS_CLEAR_CACHE);
		shown(NotificationDialog.class).findViewById(R.id.i_btn_positive).performClick();
		for (int i = 0; i < 50 && !settings.isFinishing(); i++)
			host.step();
		assertTrue(settings.isFinishing());
		assertEquals(0, CommonServiceLocator.getInstance().getRscId());
	}

	@Test
	public void theSignUpHelpMailsTheLoginInquiry() throws Exception {
		Intent register = new Intent().putExtra("ba_loading_type", 10000);
		SigninupActivity signUp = host.open(SigninupActivity.class, register);
		signUp.findViewById(R.id.i_btn_titlebar_r).performClick();
		Dialog inquiry = shown(MailInfoDialog.class);
		assertEquals(View.GONE, inquiry.findViewById(R.id.i_btn_submit_02).getVisibility());

		Button cannotLogIn = inquiry.findViewById(R.id.i_btn_submit_01);
		cannotLogIn.performClick();
		Intent mail = shadowOf(signUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(cannotLogIn.getText()));
	}

	@Test
	public void aFriendsRankingRowShowsTheirWeekAndVisitsTheirPlanet() throws Exception {
		User bob = host.friend("Bob");
		BadgeUtil.getInstance().initStorage(RuntimeEnvironment.getApplication());
		BadgeUtil.getInstance().saveBadgeInfo(new BadgeM());
		FriendRankingActivity ranking = host.open(FriendRankingActivity.class, new Intent());
		ListView list = ranking.findViewById(R.id.i_lst_ranking_list);
		assertTrue(host.runUntil(a -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));

		// nobody has points yet: I come first, then Bob
		list.getAdapter().getView(1, null, list).performClick();
		Dialog desc = shown(FriendRankingDescDialog.class);
		assertTrue(ListScreens.dialogText(), ListScreens.dialogText().contains("Bob"));
		desc.findViewById(R.id.i_btn_visit_friend).performClick();
		host.waitFor(AvatarActivity.class, 10000);
		assertFalse(desc.isShowing());
		// the server counts my visit on Bob's planet
		Map<Integer, List<Map<String, Object>>> visits = host.server.state("social.visits", java.util.HashMap::new);
		assertTrue(visits.get(bob.mid).stream().anyMatch(v -> v.get("mid").equals(host.me.mid)));
	}

	/** A swipe across the dialog, from x0 to x1. */
	private static void swipe(Dialog d, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		d.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
		d.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
		d.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 300, 0));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theDonaShopsVipHelpStageAndPointPopupsShowMyVipState() throws Exception {
		PC_Variables.getDisplayMetrics(RuntimeEnvironment.getApplication());
		long lastMonth = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
		List<Map<String, Object>> points = DialogsRoutes.vipPoints(host.server, host.me);
		points.add(Map.of("type", "C", "count", 30, "createtime", lastMonth, "hdesc", "Bought 60 donuts"));
		points.add(Map.of("type", "U", "count", 10, "createtime", lastMonth + 1000, "hdesc", "Lounge gift"));
		DonaShopActivity shop = host.open(DonaShopActivity.class, new Intent().putExtra(DonaShopActivity.ARG_INIT_PACKAGE, "DONUT"));
		ListView tiers = shop.findViewById(R.id.i_dona_price_list);
		assertTrue(host.runUntil(a -> tiers.getAdapter() != null, 10000));

		shop.findViewById(R.id.i_btn_vip_help).performClick();
		Dialog help = shown(VipHelpPopup.class);
		assertEquals(shop.getString(R.string.vip_help_page, 1), text(help, R.id.i_txt_page));
		swipe(help, 500, 100);
		assertEquals(shop.getString(R.string.vip_help_page, 2), text(help, R.id.i_txt_page));
		swipe(help, 100, 500);
		swipe(help, 100, 500);
		assertEquals(shop.getString(R.string.vip_help_page, 10), text(help, R.id.i_txt_page));
		help.findViewById(R.id.i_btn_close).performClick();
		assertFalse(help.isShowing());

		// this month's stage 10: the stage-up popup names the next one, and its button opens that stage's help page
		shop.findViewById(R.id.i_btn_view_vip_benefit).performClick();
		Dialog stage = shown(VipStageUpPopup.class);
		assertTrue(text(stage, R.id.i_txt_intro).contains(((VipStageUpPopup) stage).getStageName(20)));
		stage.findViewById(R.id.i_btn_goto).performClick();
		assertEquals(shop.getString(R.string.vip_help_page, 4), text(shown(VipHelpPopup.class), R.id.i_txt_page));

		shop.findViewById(R.id.i_lay_vip_bar).performClick();
		Dialog list = shown(VipPointListPopup.class);
		ListView rows = list.findViewById(R.id.listView);
		assertTrue(host.runUntil(a -> rows.getAdapter() != null && list.findViewById(R.id.textView_extinct_date).getVisibility() == View.VISIBLE, 10000));
		assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Bought 60 donuts"));
		// last month's 30 points less the 10 used lapse at this month's end
		assertTrue(text(list, R.id.textView_extinct_date), text(list, R.id.textView_extinct_date).endsWith(shop.getString(R.string.vip_point_extinct_2, 20)));
		list.findViewById(R.id.used_point).performClick();
		assertTrue(host.runUntil(a -> rows.getAdapter() != null, 10000));
		assertTrue(AppHost.texts(rows.getAdapter().getView(0, null, rows)).contains("Lounge gift"));

		list.findViewById(R.id.i_img_explain).performClick();
		shown(VipPointExplainPopup.class).findViewById(R.id.i_img_close).performClick();
		assertTrue(list.isShowing());
	}

	@Test
	public void aMembersProfileShowsThemAndItsVisitButtonTakesMeToTheirPlanet() throws Exception {
		User carol = host.server.newUser();
		carol.nickname = "Carol";
		carol.starsignid = 3;
		host.me.tutorialFinished = true;
		host.launch(CoverActivity.class);
		assertTrue(host.runUntil(a -> a instanceof AvatarActivity && ReflectionHelpers.getField(a, "curHandler") instanceof PlanetUIHandler, 20000));
		// the talk screens open a profile this way; the engine then draws its tree
		host.launch(ProfileDialogOpenerActivity.newIntent(host.top(), carol.mid, 0, false));
		ProfileDialogOpenerActivity opener = host.waitFor(ProfileDialogOpenerActivity.class, 10000);
		assertTrue(host.runUntil(a -> (Integer) ReflectionHelpers.getField(opener, "dialogId") != 0, 10000));
		JNIInterface.onLayerActionFromJNI("", ALSL_ACTION_ID.ON_PROFILE_DOWNLOAD_COMPLETE.value(), 0);
		Dialog profile = shown(ProfileDialog.class);
		assertTrue(ListScreens.dialogText(), ListScreens.dialogText().contains("Carol"));

		profile.findViewById(R.id.i_btn_right).performClick();
		assertFalse(profile.isShowing());
		Map<Integer, List<Map<String, Object>>> visits = host.server.state("social.visits", java.util.HashMap::new);
		assertTrue(host.runUntil(a -> visits.containsKey(carol.mid) && visits.get(carol.mid).stream().anyMatch(v -> v.get("mid").equals(host.me.mid)), 10000));
		host.waitFor(AvatarActivity.class, 10000);
	}
}
