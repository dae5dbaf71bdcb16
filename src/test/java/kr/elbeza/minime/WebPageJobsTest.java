package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import kr.elbeza.minime.activity.CoverActivity;
import kr.elbeza.minime.activity.CustomWebViewActivity;
import kr.elbeza.minime.activity.InquiryActivity;
import kr.elbeza.minime.activity.PocketColonyAlarmActivity;

/** The in-app browser: its pokerpc:// bridge to the server and the device, and its pokecolo:// links. */
public class WebPageJobsTest extends SignedInTest {
	private CustomWebViewActivity page;
	private WebView web;

	@Before
	public void open() throws Exception {
		page = host.open(CustomWebViewActivity.class, new Intent().putExtra(CustomWebViewActivity.DATA_KEY_URL, host.server.base() + "/event/index.html"));
		// The WebView is taken as the first child of the content layout, so a change to that
		// layout's order breaks every test here.
		web = (WebView) ((LinearLayout) page.findViewById(R.id.i_lay_content)).getChildAt(0);
	}

	/** The page follows a link, as its script does to reach the app. */
	private boolean follow(String url) {
		// Calls the client's handler directly, as a navigation would; true means the app took the
		// URL instead of loading it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	private String answerTo(int id) throws InterruptedException {
		String prefix = "javascript:pokerpclib_receive(" + id + ",";
		// String.valueOf turns a not-yet-evaluated script (null) into "null", so startsWith cannot
		// throw while waiting up to 10000 ms for this id.
		assertTrue(host.runUntil(a -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(prefix), 10000));
		return shadowOf(web).getLastEvaluatedJavascript();
	}

	@Test
	public void pageCallsTheServerAndKeepsItsStorageOnTheDevice() throws Exception {
		assertEquals(host.server.base() + "/event/index.html", shadowOf(web).getLastLoadedUrl());

		assertTrue(follow("pokerpc://rpcUrl/rpc/event/invitation/mycode?id=7&rf=12&pr=%7B%7D"));
		// The code after the id is 0 on success and -1 when refused, as the later checks show; the
		// answer carries the signed-in user's code.
		assertTrue(answerTo(7), answerTo(7).contains(",0,'") && answerTo(7).contains(host.me.mycode));

		// pr decodes to {"best":3}, stored under the key "score" and read back by the get with id
		// 9.
		follow("pokerpc://pokeUtil/localstorage/set/score?id=8&rf=0&pr=%7B%22best%22%3A3%7D");
		answerTo(8);
		follow("pokerpc://pokeUtil/localstorage/get/score?id=9&rf=0&pr=%7B%7D");
		assertTrue(answerTo(9), answerTo(9).contains("best"));
		// an unknown storage command is refused
		follow("pokerpc://pokeUtil/localstorage/drop/score?id=10&rf=0&pr=%7B%7D");
		assertTrue(answerTo(10).startsWith("javascript:pokerpclib_receive(10,-1,"));

		// a page of another site, reached from here, gets no answer and changes nothing
		web.loadUrl("https://elsewhere.example/page.html");
		// Both calls are still taken by the app (true), but neither id 15 nor 16 may be answered
		// within 2000 ms.
		assertTrue(follow("pokerpc://pokeUtil/localstorage/set/score?id=15&rf=0&pr=%7B%22best%22%3A0%7D"));
		assertTrue(follow("pokerpc://rpcUrl/rpc/event/invitation/mycode?id=16&rf=12&pr=%7B%7D"));
		assertFalse(host.runUntil(a -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).matches("javascript:pokerpclib_receive\\(1[56],.*"), 2000));
		web.loadUrl(host.server.base() + "/event/index.html");
		follow("pokerpc://pokeUtil/localstorage/get/score?id=17&rf=0&pr=%7B%7D");
		// Back on the server's page, score still holds 3, so the set with {"best":0} sent from the
		// other site was never applied.
		assertTrue(answerTo(17), answerTo(17).contains("\"best\":3"));
		// nor may a page from a local file read other sites
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

		assertTrue(follow("pokecolo://close"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aStoredValueWithAnEqualsSignComesBackWholeAndAnUnknownUtilityIsAnswered() throws Exception {
		// The stored value is {"q":"a=b"}; the get must return "a=b" whole, not cut at the equals
		// sign.
		follow("pokerpc://pokeUtil/localstorage/set/link?id=12&rf=0&pr=%7B%22q%22%3A%22a%3Db%22%7D");
		answerTo(12);
		follow("pokerpc://pokeUtil/localstorage/get/link?id=13&rf=0&pr=%7B%7D");
		assertTrue(answerTo(13), answerTo(13).contains("a=b"));
		// A utility the app does not know still gets an answer, with code -1, so the page is not
		// left waiting.
		follow("pokerpc://pokeUtil/vibrate?id=14&rf=0&pr=%7B%7D");
		assertTrue(answerTo(14).startsWith("javascript:pokerpclib_receive(14,-1,"));
	}

	@Test
	public void localPushComesBackAsANotificationThatOpensTheLauncher() throws Exception {
		// pr decodes to {"msg":"Your tree is ready","expire":60}.
		follow("pokerpc://pokeUtil/localpush?id=11&rf=0&pr=%7B%22msg%22%3A%22Your%20tree%20is%20ready%22%2C%22expire%22%3A60%7D");
		assertTrue(answerTo(11).startsWith("javascript:pokerpclib_receive(11,0,"));

		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// With expire at 60, the alarm must be due more than 50000 ms from now, which reads the 60
		// as seconds.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
		// Firing the alarm starts PocketColonyAlarmActivity, which the test then runs through host
		// so it can post the notification.
		alarm.operation.send();
		Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PocketColonyAlarmActivity.class.getName(), fired.getComponent().getClassName());
		host.launch(fired);
		host.step();

		// The notification shows the msg text, and tapping it opens CoverActivity.
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Your tree is ready", note.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(CoverActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void faqPageGetsTheAppsInformation() throws Exception {
		InquiryActivity faq = host.open(InquiryActivity.class, new Intent().putExtra(InquiryActivity.DATA_KEY_B_FAQ, true));
		WebView faqWeb = (WebView) ((LinearLayout) faq.findViewById(R.id.i_lay_content)).getChildAt(0);
		assertEquals("https://" + faq.getString(R.string.FAQ_URL), shadowOf(faqWeb).getLastLoadedUrl());
		// once the page is loaded it is handed the app id, my nickname and my code
		shadowOf(faqWeb).getWebViewClient().onPageFinished(faqWeb, shadowOf(faqWeb).getLastLoadedUrl());
		String js = java.net.URLDecoder.decode(shadowOf(faqWeb).getLastLoadedUrl(), "UTF-8");
		assertTrue(js, js.startsWith("javascript:setFormVal(") && js.contains("\"colonian\":\"Ann\"") && js.contains(host.me.mycode));
	}
}
