package kr.elbeza.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.FriendRankingActivity;
import kr.elbeza.minime.activity.VisitorRankingActivity;
import kr.elbeza.minime.activity.sub.ReceiveFriendDonaActivity;
import kr.elbeza.minime.utility.ResourcesUtil;

/** The friend ranking with its weekly donut gifts, and the visitor rankings. */
public class RankingJobsTest extends SignedInTest {
	/** Clicks the view the list's row shows with this tag. */
	private static void clickRow(ListView list, int position, String tag) {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewWithTag(tag).performClick();
	}

	@Test
	public void givingAndReceivingDonutsBetweenFriends() throws Exception {
		User bob = host.friend("Bob");
		List<Map<String, Object>> gifts = host.server.state("other.donagifts", java.util.ArrayList::new);
		gifts.add(new java.util.HashMap<>(Map.of("from", bob.mid, "to", host.me.mid, "time", System.currentTimeMillis(), "accepted", false)));

		// no screen or menu of the app opens the friend ranking: opened over my planet as its own screen
		EngineMenus.planet(host);
		FriendRankingActivity ranking = host.open(FriendRankingActivity.class, new Intent());
		ListView list = ranking.findViewById(R.id.i_lst_ranking_list);
		assertTrue(host.runUntil(a -> list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
		assertTrue(AppHost.texts(ranking).contains(ranking.getString(R.string.f_ranking_sendable_dona, 5)));

		// Bob is first (his gift to me is a point), and he can get a donut; past the first three
		// gifts the app sends without asking
		ResourcesUtil.saveStringPreference("count_send_dona", "3");
		clickRow(list, 0, "senddona-2-0");
		assertTrue(host.runUntil(a -> AppHost.texts(ranking).contains(ranking.getString(R.string.f_ranking_sendable_dona, 4)), 10000));
		assertEquals(1, gifts.stream().filter(g -> g.get("from").equals(host.me.mid)).count());

		ranking.findViewById(R.id.i_btn_receive_dona).performClick();
		ReceiveFriendDonaActivity receive = host.waitFor(ReceiveFriendDonaActivity.class, 10000);
		assertTrue(host.runUntil(a -> AppHost.texts(receive).contains("Bob"), 10000));
		receive.findViewById(R.id.i_btn_receive_all).performClick();
		assertTrue(host.runUntil(a -> host.me.donaFree == 1, 10000));
		receive.findViewById(R.id.i_btn_back_to_ranking).performClick();
		host.waitFor(FriendRankingActivity.class, 10000);
	}

	@Test
	public void visitorRankingsCountThisWeeksAndTodaysVisits() throws Exception {
		User bob = host.friend("Bob");
		Map<Integer, List<Map<String, Object>>> visits = host.server.state("social.visits", java.util.HashMap::new);
		long now = System.currentTimeMillis();
		visits.put(host.me.mid, new java.util.ArrayList<>(List.of(Map.of("mid", bob.mid, "type", 0, "actiondate", now))));
		visits.put(bob.mid, new java.util.ArrayList<>(List.of(Map.of("mid", host.me.mid, "type", 0, "actiondate", now),
				Map.of("mid", host.me.mid, "type", 0, "actiondate", now))));

		VisitorRankingActivity screen = EngineMenus.menu(host, ALSL_ACTION_ID.ON_OPEN_SUB_TRAVEL_RANKING, VisitorRankingActivity.class);
		assertTrue(host.runUntil(a -> VisitorRankingActivity.newVisitorRankingAdapter != null
				&& VisitorRankingActivity.newVisitorRankingAdapter.getCount() == 2, 10000));
		screen.findViewById(R.id.i_btn_top100).performClick();
		assertTrue(host.runUntil(a -> screen.listData != null && screen.listData.rankingList != null, 10000));
		// Bob's planet had two visits, mine one
		assertEquals(bob.mid, screen.listData.rankingList.get(0).mid);
		assertEquals(2, screen.listData.myRanking);
		assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("2"));
	}
}
