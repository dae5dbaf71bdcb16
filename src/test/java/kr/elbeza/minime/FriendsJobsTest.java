package kr.elbeza.minime;

import static kr.elbeza.minime.ListScreens.open;
import static kr.elbeza.minime.ListScreens.press;
import static kr.elbeza.minime.ListScreens.row;
import static kr.elbeza.minime.ListScreens.rowWith;
import static kr.elbeza.minime.ListScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import gameserver.User;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.avatar.PlanetUIHandler;
import kr.elbeza.minime.activity.sub.InputFollowMessageActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.service.common.BadgeM;
import kr.elbeza.minime.service.friend.FriendM;
import kr.elbeza.minime.utility.BadgeUtil;

/** The friends list: requests, friends and the member search, against the stand-in server. */
public class FriendsJobsTest extends SignedInTest {
	private static final long TWO_DAYS = 2 * 24 * 3600 * 1000L;

	@Before
	public void storeBadges() throws Exception {
		// the room's planet info stores the badges before any list is opened
		BadgeM badge = new BadgeM();
		badge.versionList = new ArrayList<>();
		badge.shopinfo = new ArrayList<>();
		BadgeUtil.getInstance().setBadgeInfo(badge);
	}

	private Map<Integer, Map<Integer, Long>> follows() {
		return host.server.state("social.follows", HashMap::new);
	}

	/** from follows to, since the time given. */
	private void follow(User from, User to, long since) {
		follows().computeIfAbsent(from.mid, k -> new LinkedHashMap<>()).put(to.mid, since);
	}

	private boolean isFollowing(User from, User to) {
		return follows().getOrDefault(from.mid, Map.of()).containsKey(to.mid);
	}

	private User member(String nickname) {
		User u = host.server.newUser();
		u.nickname = nickname;
		return u;
	}

	/** A received request is accepted from its row; an old friend is removed, and the removal reaches the server on close. */
	@Test
	public void requestIsAcceptedAndFriendRemovedOnClose() throws Exception {
		User bob = member("Bob"), carl = member("Carl");
		follow(bob, host.me, System.currentTimeMillis());
		follow(host.me, carl, System.currentTimeMillis() - TWO_DAYS);
		follow(carl, host.me, System.currentTimeMillis() - TWO_DAYS);
		CommonListActivity screen = open(host, ListId.FRIENDS_LIST, null, null);
		ListView list = screen.getListView();

		rowWith(host, list, "Bob").findViewById(R.id.i_btn_plus_friend).performClick();
		assertTrue(host.runUntil(a -> isFollowing(host.me, bob), 10000));

		rowWith(host, list, "Carl").findViewById(R.id.i_btn_minus_friend).performClick();
		press(host, R.id.i_btn_positive);
		assertNull("the removed friend leaves the list at once", row(list, "Carl"));
		assertTrue("sent in one batch when the list closes", isFollowing(host.me, carl));
		screen.onBackPressed();
		assertTrue(until(host, () -> !isFollowing(host.me, carl)));
	}

	/** Rejecting a received request stops the other member following me. */
	@Test
	public void requestIsRejected() throws Exception {
		User bob = member("Bob");
		follow(bob, host.me, System.currentTimeMillis());
		CommonListActivity screen = open(host, ListId.FRIENDS_LIST, null, null);
		rowWith(host, screen.getListView(), "Bob").findViewById(R.id.i_btn_minus_friend).performClick();
		press(host, R.id.i_btn_positive);
		assertTrue(host.runUntil(a -> !isFollowing(bob, host.me), 10000));
		press(host, R.id.i_btn_negative); // "request rejected"; the list reloads without Bob
		assertTrue(host.runUntil(a -> row(screen.getListView(), "Bob") == null, 10000));
	}

	/** A long friend list pages down to its last friend, a page of 10 at a time. */
	@Test
	public void aLongFriendListPagesToItsEnd() throws Exception {
		for (int i = 1; i <= 25; i++) {
			User pal = member(String.format("Pal %02d", i));
			follow(host.me, pal, System.currentTimeMillis() - TWO_DAYS);
			follow(pal, host.me, System.currentTimeMillis() - TWO_DAYS);
		}
		ListView list = open(host, ListId.FRIENDS_LIST, null, null).getListView();
		for (int i = 1; i <= 25; i++)
			rowWith(host, list, String.format("Pal %02d", i));
	}

	/** The search tab (as the ranking's "find friends" opens it) finds members by nickname; "+" opens the request message. */
	@Test
	public void searchFindsMembersAndOffersARequest() throws Exception {
		member("Dora");
		member("Eve");
		CommonListActivity screen = open(host, ListId.FRIENDS_LIST, null, new Intent().putExtra("ba_search_friend", true));
		EditText search = screen.findViewById(R.id.i_edt_search);
		search.setText("dor");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = screen.getListView();
		rowWith(host, list, "Dora").findViewById(R.id.i_btn_plus_friend).performClick();
		assertNull(row(list, "Eve"));
		InputFollowMessageActivity message = host.waitFor(InputFollowMessageActivity.class, 10000);
		FriendM.FriendItem who = (FriendM.FriendItem) message.getIntent().getSerializableExtra("ba_user_info");
		assertEquals("Dora", who.nickname);
	}

	/** The friends-only list opened to browse (not to pick one) counts the friends it found. */
	@Test
	public void browsedFriendsOnlyListCountsItsFriends() throws Exception {
		host.friend("Bob");
		host.friend("Carl");
		CommonListActivity screen = open(host, ListId.FRIENDS_ONLY_LIST, null, null);
		rowWith(host, screen.getListView(), "Carl");
		assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains(screen.getString(R.string.f_found_cur_friends, 2)));
	}

	/** The planet owner's words in the bubble of the planet screen shown. */
	private static boolean bubbleSays(Activity a, String words) {
		return EngineMenus.handler(a) instanceof PlanetUIHandler
				&& words.equals(((TextView) a.findViewById(R.id.i_txt_profile_comment)).getText().toString());
	}

	/** The travel menu takes me to a member's planet, whose bubble shows their words; its home button brings mine back. */
	@Test
	public void aVisitedPlanetsBubbleShowsItsOwnersWordsAndHomeShowsMine() throws Exception {
		User bob = member("Bob");
		bob.data.put("lists.profile", new HashMap<>(Map.of("profile", "Bob grows tulips.", "recommendyn", "Y")));
		host.me.data.put("lists.profile", new HashMap<>(Map.of("profile", "Ann welcomes you.", "recommendyn", "Y")));
		EngineMenus.planet(host);
		EngineMenus.engine(host, ALSL_ACTION_ID.ON_OPEN_SUB_TRAVEL_RANDOM, "");
		assertTrue(AppHost.texts(host.top()).toString(), host.runUntil(a -> bubbleSays(a, "Bob grows tulips."), 10000));
		EngineMenus.engine(host, ALSL_ACTION_ID.ON_OPEN_SUB_TRAVEL_HOME, "");
		assertTrue(AppHost.texts(host.top()).toString(), host.runUntil(a -> bubbleSays(a, "Ann welcomes you."), 10000));
	}
}
